package com.evsalio.servicebus.services.echo.v1_1;

/**
 * The "echoService" Spring bean behind the EchoService endpoint.
 */
public class EchoServiceImpl implements com.evsalio.servicebus.services.echo.v1_1.server.EchoService {

	@Override
	public String echo(String message) {
		return message;
	}

}
