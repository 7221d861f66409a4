/**
 * Binds JAXB types in this package to the echo messages namespace.
 */
@XmlSchema(namespace = "http://ws.example/services/echo/v1_1/messages")
package com.evsalio.servicebus.services.echo.v1_1.messages;

import javax.xml.bind.annotation.XmlSchema;
