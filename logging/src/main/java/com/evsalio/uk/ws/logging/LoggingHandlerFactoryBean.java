/*
 * Builds reflective invocation handlers that forward each call to a target object and report the
 * outcome to the LoggingService injected into this bean. Each factory method passes the service
 * into a new LoggingHandler with a component name and an origin flag: true for client handlers,
 * false for server ones. The handler calls the target, logs success or failure, then returns the
 * value or rethrows the target's own exception.
 */
package com.evsalio.uk.ws.logging;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;

@Stateless
public class LoggingHandlerFactoryBean implements LoggingHandlerFactory {

	private LoggingService i_loggingService;
	
	@Override
	public <C> InvocationHandler createClientLoggingHandler(C target, String name) {
		return new LoggingHandler<C>(target, name, true, getLoggingService());
	}

	@Override
	public <C> InvocationHandler createServerLoggingHandler(C target, String name) {
		return new LoggingHandler<C>(target, name, false, getLoggingService());
	}

	protected static class LoggingHandler<C> implements InvocationHandler, Serializable {
		
		private String i_name;
		private C i_target;
		private boolean i_logOrigin;
		private LoggingService i_loggingService;
		
		public LoggingHandler(C target, String name, boolean logOrigin, LoggingService loggingService) {
			i_target = target;
			i_name = name;
			i_logOrigin = logOrigin;
			i_loggingService = loggingService;
		}
		
		@Override
		public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
			try {
				// The proxy argument obj is not used; args go straight to the target.
				Object value = method.invoke(getTarget(), args);
				logSuccess(getName(), method.getName());
				return value;
			} catch(InvocationTargetException e) {
				// The reflection wrapper is dropped, so callers see the exception the target
				// threw.
				Throwable cause = e.getCause();
				if(isCaught(method, cause)) {
					logSuccess(getName(), method.getName());
					throw cause;
				} else {
					// The wrapper is passed rather than the cause, so the joined text starts with
					// its message, if it has one.
					logFailure(getName(), method.getName(), e);
					throw cause;
				}
			}
		}

		// An exception declared by the invoked method counts as a regular outcome
		protected boolean isCaught(Method method, Throwable cause) {
			Class<?> causeClass = cause.getClass();

			boolean isCaught = false;
			Class<?>[] exceptionTypes = method.getExceptionTypes();
			// Example: a method declaring IOException that throws FileNotFoundException matches,
			// so it is logged as a success, while an undeclared runtime exception is logged as a
			// failure.
			for(int idx = 0; !isCaught && idx < exceptionTypes.length; idx++) {
				isCaught = exceptionTypes[idx].isAssignableFrom(causeClass);
			}
			return isCaught;
		}
		
		protected List<String> findMessages(Throwable t) {
			List<String> messages = new ArrayList<String>();
			findMessages(t, messages);
			return messages;
		}
		
		/**
		 * Walks the cause chain until getCause returns null, skipping null messages.
		 */
		protected void findMessages(Throwable t, List<String> messages) {
			if(t != null) {
				String message = t.getMessage();
				if(message != null) {
					messages.add(message);
				}
				findMessages(t.getCause(), messages);
			}
		}
		
		public void logFailure(String componentName, String methodName, Throwable t) {
			StringBuilder builder = new StringBuilder();
			// Messages are joined with newlines, and an empty chain yields an empty string.
			Iterator<String> iter = findMessages(t).iterator();
			while(iter.hasNext()) {
				builder.append(iter.next());
				if(iter.hasNext()) {
					builder.append('\n');
				}
			}
			log(componentName, methodName, builder.toString(), false);
		}
		
		private void log(String componentName, String methodName, String exceptionMessage, boolean isSuccessful) {
			// The timestamp is taken when logging happens, after the target call has finished.
			getLoggingService().logMessage(componentName, methodName, isLogOrigin(), isSuccessful, System.currentTimeMillis(), exceptionMessage);
		}

		public void logSuccess(String componentName, String methodName) {
			log(componentName, methodName, null, true);
		}
		
		public C getTarget() {
			return i_target;
		}

		public String getName() {
			return i_name;
		}
		
		public boolean isLogOrigin() {
			return i_logOrigin;
		}

		public LoggingService getLoggingService() {
			return i_loggingService;
		}
		
	}

	public LoggingService getLoggingService() {
		return i_loggingService;
	}

	/**
	 * The container injects the service here, and handlers built before injection hold null.
	 */
	@EJB
	public void setLoggingService(LoggingService loggingService) {
		i_loggingService = loggingService;
	}
}
