/*
 * Declares the SOAP contract for the echo operation. It has a single method whose request and
 * response are wrapped in the Echo and EchoResponse message classes. The message parameter and
 * echoed result use an empty namespace, so they are unqualified inside those wrappers.
 */
package com.evsalio.servicebus.services.echo.v1_1.server;

import com.evsalio.servicebus.services.echo.v1_1.messages.ObjectFactory;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/*
 * This is the interface that must be used to build a bean class for the underlying service implementation.
 */
@WebService(name = "EchoService", targetNamespace = "http://ws.example/services/echo/v1_1")
@XmlSeeAlso({
	// Listing ObjectFactory lets JAXB find the wrapper element classes when it builds the binding
	// context for this interface.
	ObjectFactory.class
})
public interface EchoService {


	/*
	 * Echo.
	 */	
    @WebMethod(action = "http://ws.example/services/echo/v1_1/echo")
    @WebResult(name = "echoed", targetNamespace = "")
    @RequestWrapper(localName = "echo", targetNamespace = "http://ws.example/services/echo/v1_1/messages", className = "com.evsalio.servicebus.services.echo.v1_1.messages.Echo")
    @ResponseWrapper(localName = "echoResponse", targetNamespace = "http://ws.example/services/echo/v1_1/messages", className = "com.evsalio.servicebus.services.echo.v1_1.messages.EchoResponse")
    public String echo(
        @WebParam(name = "message", targetNamespace = "")
        String message);

}
