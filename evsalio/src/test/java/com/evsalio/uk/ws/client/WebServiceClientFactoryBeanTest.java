/*
 * Tests WebServiceClientFactoryBean against a live endpoint. The echo service is published at the
 * address that the resolver gives for NAMESPACE, and a client built by the factory calls it.
 * Exactly one record, with client origin, must then reach LoggingServiceBean's logger. The last
 * test checks that findAddress rejects a namespace the resolver does not know by throwing a
 * NullPointerException with a message.
 */
package com.evsalio.uk.ws.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evsalio.servicebus.services.echo.v1_1.EchoServiceImpl;
import com.evsalio.servicebus.services.echo.v1_1.server.EchoService;
import com.evsalio.servicebus.services.echo.v1_1.server.EchoService_Service;
import com.evsalio.uk.ws.logging.LoggingHandlerFactoryBean;
import com.evsalio.uk.ws.logging.LoggingServiceBean;
import com.evsalio.uk.ws.resolver.WebServiceAddressResolverServiceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.Test;

public class WebServiceClientFactoryBeanTest {

	/**
	 * Must be a key in the resolver's webservice-addresses.properties, or the resolver returns
	 * null and there is no address to publish at.
	 */
	private static final String NAMESPACE = "http://ws.example/services/echo/v1_1";

	/**
	 * Republishes the echo implementation under explicit namespace, service and port names, so
	 * that a client built from EchoService_Service can reach it.
	 */
	@WebService(endpointInterface = "com.evsalio.servicebus.services.echo.v1_1.server.EchoService", targetNamespace = NAMESPACE, serviceName = "EchoService", portName = "EchoServicePort")
	public static class PublishedEchoService extends EchoServiceImpl {
	}

	private WebServiceClientFactoryBean createFactory() {
		LoggingHandlerFactoryBean loggingHandlerFactory = new LoggingHandlerFactoryBean();
		loggingHandlerFactory.setLoggingService(new LoggingServiceBean());
		WebServiceClientFactoryBean factory = new WebServiceClientFactoryBean();
		factory.setLoggingHandlerFactory(loggingHandlerFactory);
		factory.setWebServiceAddressResolverService(new WebServiceAddressResolverServiceBean());
		return factory;
	}

	@Test
	public void clientCallsTheResolvedAddressAndIsLoggedAsClient() {
		List<LogRecord> records = new ArrayList<LogRecord>();
		// Keeps records in memory instead of writing them out, so the test can inspect their
		// parameters.
		Handler handler = new StreamHandler() {
			@Override
			public synchronized void publish(LogRecord record) {
				records.add(record);
			}
		};
		Logger logger = Logger.getLogger(LoggingServiceBean.class.getName());
		Endpoint endpoint = Endpoint.publish(new WebServiceAddressResolverServiceBean().resolveService(NAMESPACE), new PublishedEchoService());
		// The handler is attached only after publishing and is removed before the endpoint stops,
		// so the count covers only the call made inside the try.
		logger.addHandler(handler);
		try {
			EchoService client = createFactory().createClient(new EchoService_Service(), EchoService.class);
			assertEquals("hello from a client", client.echo("hello from a client"));
		} finally {
			logger.removeHandler(handler);
			endpoint.stop();
		}
		assertEquals(1, records.size());
		Object[] parameters = records.get(0).getParameters();
		// The first four parameters are component, method, origin and success, so one successful
		// client call to echo gives this string.
		assertEquals("EchoService echo client true", parameters[0] + " " + parameters[1] + " " + parameters[2] + " " + parameters[3]);
	}

	@Test
	public void unknownNamespaceHasNoAddress() {
		// No endpoint is needed, because the lookup fails before any call is made.
		NullPointerException e = assertThrows(NullPointerException.class, () -> createFactory().findAddress("http://ws.example/services/unknown"));
		assertEquals("There is no webservice address for namespace http://ws.example/services/unknown", e.getMessage());
	}

}
