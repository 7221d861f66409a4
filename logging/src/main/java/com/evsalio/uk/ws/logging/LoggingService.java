/*
 * Defines the remote service that receives call outcome records, with delivery marked
 * asynchronous.
 */
package com.evsalio.uk.ws.logging;

import javax.ejb.Asynchronous;
import javax.ejb.Remote;

@Remote
public interface LoggingService {

	@Asynchronous
	public void logMessage(String componentName, String method, boolean logOrigin, boolean successFlag, long millis, String exceptionMessage);

}
