/*
 * Defines the factory for invocation handlers that log each call's outcome, one variant for each
 * side.
 */
package com.evsalio.uk.ws.logging;

import java.lang.reflect.InvocationHandler;

import javax.ejb.Local;
import javax.ejb.Remote;

@Remote
@Local
public interface LoggingHandlerFactory {
	
	public <C> InvocationHandler createServerLoggingHandler(C target, String name);

	public <C> InvocationHandler createClientLoggingHandler(C target, String name);
}
