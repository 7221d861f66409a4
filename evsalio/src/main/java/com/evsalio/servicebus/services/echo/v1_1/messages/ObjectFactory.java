package com.evsalio.servicebus.services.echo.v1_1.messages;

import javax.xml.bind.annotation.XmlRegistry;

/* This object factory can be used to construct any complex
 * data type associated with this service's WSDL. */
@XmlRegistry
public class ObjectFactory {

	/**
	 * JAXB uses these methods to build the echo response and request wrappers.
	 */
	public EchoResponse createEchoResponse() {
		return new EchoResponse();
	}

	public Echo createEcho() {
		return new Echo();
	}
}
