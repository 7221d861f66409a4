/*
 * Calls the deployed EchoService over SOAP and expects each message to come back unchanged.
 */
package com.evsalio.servicebus.services.echo.v1_1;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evsalio.servicebus.services.echo.v1_1.server.EchoService_Service;

import javax.xml.ws.BindingProvider;

import org.junit.jupiter.api.Test;

public class EchoServiceIT {

	@Test
	public void echoesEachMessageThroughTheDeployedEndpoint() {
		// The request context then overrides the port's endpoint address, so the test needs the
		// service already running on the local host at the address set below.
		com.evsalio.servicebus.services.echo.v1_1.server.EchoService port = new EchoService_Service().getEchoServicePort();
		((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, "http://localhost:8080/evsalio/EchoService");
		assertEquals("hello", port.echo("hello"));
		assertEquals("a second message", port.echo("a second message"));
	}

}
