/*
 * JAXB root element echoResponse with an anonymous type, bound by field access; the private field
 * i_echoed maps to the child element echoed, and the accessors only read and write it.
 */
package com.evsalio.servicebus.services.echo.v1_1.messages;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "echoResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class EchoResponse {

	@XmlElement(name = "echoed")
	private String i_echoed;

	public String getEchoed() {
		return i_echoed;
	}

	public void setEchoed(String echoed) {
		i_echoed = echoed;
	}

}
