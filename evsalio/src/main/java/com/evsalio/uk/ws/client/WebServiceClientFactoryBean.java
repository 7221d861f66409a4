/*
 * Builds JAX-WS client ports whose endpoint address comes from a resolver, and wraps each port in
 * a logging proxy. createClient reads the port interface's WebService annotation and resolves the
 * address for its targetNamespace. It then sets that address on the port's request context and
 * returns a proxy from the injected logging handler factory. Both collaborators are injected as
 * EJBs and must be set before createClient runs.
 */
package com.evsalio.uk.ws.client;

import com.evsalio.uk.ws.logging.LoggingHandlerFactory;
import com.evsalio.uk.ws.resolver.WebServiceAddressResolverService;

import java.lang.reflect.Proxy;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.jws.WebService;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;

/**
 * This looks up the address in the address resolver to get the
 * correct endpoint.
 * Bean-managed concurrency means the container does not serialize calls to this singleton.
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class WebServiceClientFactoryBean implements WebServiceClientFactory {

	private LoggingHandlerFactory i_loggingHandlerFactory;	
	
	private WebServiceAddressResolverService i_webServiceAddressResolverService;
	
	@Override
	public <C> C createClient(Service service, Class<C> portType) {
		// The port type must carry the WebService annotation; without it webService is null and
		// the namespace lookup below fails.
		WebService webService = portType.getAnnotation(WebService.class);
		C port = service.getPort(portType);
		((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, findAddress(webService.targetNamespace()));
		// The proxy implements only portType, so callers cannot cast it to BindingProvider. The
		// handler is labelled with the annotation's name.
		return portType.cast(Proxy.newProxyInstance(portType.getClassLoader(), new Class<?>[]{portType}, getLoggingHandlerFactory().createClientLoggingHandler(port, webService.name())));
	}
	
	protected String findAddress(String namespace) {
		String endpointAddress = getWebServiceAddressResolverService().resolveService(namespace);
		if (endpointAddress == null) {
			// An unresolved namespace fails at once with an exception naming the namespace, rather
			// than yielding a port with no address.
			throw new NullPointerException("There is no webservice address for namespace " + namespace);
		}
		return endpointAddress;
	}
	
	public LoggingHandlerFactory getLoggingHandlerFactory() {
		return i_loggingHandlerFactory;
	}
	
	@EJB
	public void setLoggingHandlerFactory(LoggingHandlerFactory loggingHandlerFactory) {
		i_loggingHandlerFactory = loggingHandlerFactory;
	}
	
	public WebServiceAddressResolverService getWebServiceAddressResolverService() {
		return i_webServiceAddressResolverService;
	}
	
	@EJB
	public void setWebServiceAddressResolverService(
			WebServiceAddressResolverService webServiceAddressResolverService) {
		i_webServiceAddressResolverService = webServiceAddressResolverService;
	}	
	
}
