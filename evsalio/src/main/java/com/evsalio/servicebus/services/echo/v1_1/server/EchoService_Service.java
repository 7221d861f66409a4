/*
 * Client-side JAX-WS service for the echo contract. A static block parses the fixed WSDL location
 * once. A malformed URL is stored as a WebServiceException rather than thrown, so loading the
 * class does not fail on it; the constructors that take no URL rethrow it through
 * __getWsdlLocation. Constructors that take a URL bypass the stored location, and the
 * getEchoServicePort methods return a typed port for the EchoServicePort name.
 */
package com.evsalio.servicebus.services.echo.v1_1.server;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "EchoService", targetNamespace = "http://ws.example/services/echo/v1_1", wsdlLocation = "http://ws.example/services/echo/v1_1")
public class EchoService_Service
    extends Service
{

    /**
     * This is null when the URL failed to parse; in that case ECHOSERVICE_EXCEPTION holds the
     * cause.
     */
    private final static URL ECHOSERVICE_WSDL_LOCATION;
    private final static WebServiceException ECHOSERVICE_EXCEPTION;
    private final static QName ECHOSERVICE_QNAME = new QName("http://ws.example/services/echo/v1_1", "EchoService");

    static {
        // Locals are used because each final static may be assigned only once, after the try has
        // decided which of the two gets a value.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://ws.example/services/echo/v1_1");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        ECHOSERVICE_WSDL_LOCATION = url;
        ECHOSERVICE_EXCEPTION = e;
    }

    public EchoService_Service() {
        // The stored parse exception is thrown here, before the Service superclass is built, if
        // the static URL was malformed.
        super(__getWsdlLocation(), ECHOSERVICE_QNAME);
    }

    public EchoService_Service(WebServiceFeature... features) {
        super(__getWsdlLocation(), ECHOSERVICE_QNAME, features);
    }

    public EchoService_Service(URL wsdlLocation) {
        super(wsdlLocation, ECHOSERVICE_QNAME);
    }

    public EchoService_Service(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ECHOSERVICE_QNAME, features);
    }

    /**
     * This lets a caller target a different service QName, and the class's own ECHOSERVICE_QNAME
     * is not used.
     */
    public EchoService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public EchoService_Service(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns EchoService
     */
    @WebEndpoint(name = "EchoServicePort")
    public EchoService getEchoServicePort() {
        // The port name must match a port declared in the WSDL in use for the typed port to be
        // created.
        return super.getPort(new QName("http://ws.example/services/echo/v1_1", "EchoServicePort"), EchoService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns EchoService
     */
    @WebEndpoint(name = "EchoServicePort")
    public EchoService getEchoServicePort(WebServiceFeature... features) {
        return super.getPort(new QName("http://ws.example/services/echo/v1_1", "EchoServicePort"), EchoService.class, features);
    }

    private static URL __getWsdlLocation() {
        if (ECHOSERVICE_EXCEPTION!= null) {
            throw ECHOSERVICE_EXCEPTION;
        }
        return ECHOSERVICE_WSDL_LOCATION;
    }

}
