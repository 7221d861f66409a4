/*
 * Writes one java.util.logging record per call to a logger named after this class, at INFO when
 * successFlag is true and at WARNING otherwise.
 */
package com.evsalio.uk.ws.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;

@Stateless
public class LoggingServiceBean implements LoggingService {

	private static final Logger LOGGER = Logger.getLogger(LoggingServiceBean.class.getName());

	@Override
	public void logMessage(String componentName, String method, boolean logOrigin, boolean successFlag, long millis, String exceptionMessage) {
		// Parameter 4 holds milliseconds, which the pattern formats as a date; a true logOrigin
		// reads as client, a false one as server.
		LOGGER.log(successFlag ? Level.INFO : Level.WARNING,
				"{0}.{1} on the {2} side, successful: {3}, at {4,date,yyyy-MM-dd HH:mm:ss.SSS}, exception: {5}",
				new Object[]{componentName, method, logOrigin ? "client" : "server", successFlag, millis, exceptionMessage});
	}

}
