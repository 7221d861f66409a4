/*
 * JAXB root element echo with an anonymous type, bound by field access; the private field
 * i_message maps to the child element message and is read and written only through its accessors.
 */
package com.evsalio.servicebus.services.echo.v1_1.messages;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "echo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class Echo {

	@XmlElement(name = "message")
	private String i_message;

	public String getMessage() {
		return i_message;
	}

	public void setMessage(String message) {
		i_message = message;
	}

}
