/*
 * Serves the echo operation by handing each call to a Spring-managed implementation wrapped in a
 * logging proxy. The container injects the web-service context and the logging handler factory
 * through the setters. On the first call, getDelegate reads the servlet context from the current
 * message context, fetches the bean named echoService from the root web application context, and
 * caches the proxy in a field so later calls reuse it.
 */
package com.evsalio.servicebus.services.echo.v1_1;

import com.evsalio.uk.ws.logging.LoggingHandlerFactory;

import java.lang.reflect.Proxy;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.jws.WebService;
import javax.servlet.ServletContext;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

@WebService(endpointInterface = "com.evsalio.servicebus.services.echo.v1_1.server.EchoService", targetNamespace = "http://ws.example/services/echo/v1_1", wsdlLocation = "http://ws.example/services/echo/v1_1", serviceName = "EchoService", portName = "EchoServicePort")
public class EchoService implements com.evsalio.servicebus.services.echo.v1_1.server.EchoService {

	private WebServiceContext i_webServiceContext;
	
	private LoggingHandlerFactory i_loggingHandlerFactory;
	
	private com.evsalio.servicebus.services.echo.v1_1.server.EchoService i_delegate;	

	/*
	 * echo operation. Delegates to the "echoService" Spring bean through a logging proxy.
	 */	
	@Override
	public String echo(String message) {
		// Every request passes through the proxy, so the logging handler sees each echo call
		// before the bean does.
		return getDelegate().echo(message);
	}
	
	protected com.evsalio.servicebus.services.echo.v1_1.server.EchoService getDelegate() {
		// Setup happens inside a call rather than at construction because the servlet context is
		// read from the current request's message context.
		if(i_delegate == null) {
			MessageContext messageContext = getWebServiceContext().getMessageContext();		
			ServletContext servletContext = (ServletContext)messageContext.get(MessageContext.SERVLET_CONTEXT);
			// Spring's required lookup throws IllegalStateException if no root web application
			// context was loaded for this servlet context.
			WebApplicationContext ctxt = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
			com.evsalio.servicebus.services.echo.v1_1.server.EchoService service = ctxt.getBean("echoService", com.evsalio.servicebus.services.echo.v1_1.server.EchoService.class);
			// The proxy implements only the server interface and routes calls to a handler built
			// around the bean, labelled EchoService.
			i_delegate = (com.evsalio.servicebus.services.echo.v1_1.server.EchoService)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{com.evsalio.servicebus.services.echo.v1_1.server.EchoService.class}, getLoggingHandlerFactory().createServerLoggingHandler(service, "EchoService"));
		}		
		return i_delegate;
	}
	
	public WebServiceContext getWebServiceContext() {
		return i_webServiceContext;
	}
	
    @Resource
	public void setWebServiceContext(WebServiceContext webServiceContext) {
		i_webServiceContext = webServiceContext;
	}
	
	public LoggingHandlerFactory getLoggingHandlerFactory() {
		return i_loggingHandlerFactory;
	}
	
	@EJB
	public void setLoggingHandlerFactory(LoggingHandlerFactory loggingHandlerFactory) {
		i_loggingHandlerFactory = loggingHandlerFactory;
	}
	
}
