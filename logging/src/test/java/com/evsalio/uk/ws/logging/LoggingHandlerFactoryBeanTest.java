/*
 * Drives the invocation handlers from LoggingHandlerFactoryBean through dynamic Greeter proxies
 * and inspects what LoggingServiceBean logs. A handler is attached to that logger before each test
 * and removed after it, so i_records holds only the current test's records. Returning calls and
 * declared exceptions log as successes, undeclared exceptions log as failures with a message built
 * from their causes, and a client handler still logs after Java serialization.
 */
package com.evsalio.uk.ws.logging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class LoggingHandlerFactoryBeanTest {

	/**
	 * Declares IOException so the tests can tell declared exceptions from undeclared ones.
	 */
	public interface Greeter {
		String greet(String name) throws IOException;
	}

	/**
	 * Uses the same name as LoggingServiceBean's logger, so Logger.getLogger returns that logger
	 * and the handler sees its records.
	 */
	private final Logger i_logger = Logger.getLogger(LoggingServiceBean.class.getName());
	private final List<LogRecord> i_records = new ArrayList<LogRecord>();
	private final Handler i_handler = new StreamHandler() {
		@Override
		public synchronized void publish(LogRecord record) {
			i_records.add(record);
		}
	};
	private final LoggingHandlerFactoryBean i_factory = new LoggingHandlerFactoryBean();

	@BeforeEach
	public void setUp() {
		i_factory.setLoggingService(new LoggingServiceBean());
		i_logger.addHandler(i_handler);
	}

	@AfterEach
	public void tearDown() {
		i_logger.removeHandler(i_handler);
	}

	/**
	 * Every call on the returned Greeter goes to handler.invoke.
	 */
	private Greeter proxy(InvocationHandler handler) {
		return (Greeter)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Greeter.class}, handler);
	}

	/**
	 * Compares component, method, origin and success flag, then the exception message in parameter
	 * 5; parameter 4, the time, is skipped.
	 */
	private void assertLogged(int index, String origin, boolean success, String exceptionMessage) {
		Object[] parameters = i_records.get(index).getParameters();
		assertArrayEquals(new Object[]{"Greeter", "greet", origin, success}, new Object[]{parameters[0], parameters[1], parameters[2], parameters[3]});
		assertEquals(exceptionMessage, parameters[5]);
	}

	@Test
	public void returnedCallsAreLoggedAsSuccessesWithTheHandlersOrigin() throws IOException {
		Greeter target = name -> "hello " + name;
		assertEquals("hello server", proxy(i_factory.createServerLoggingHandler(target, "Greeter")).greet("server"));
		assertEquals("hello client", proxy(i_factory.createClientLoggingHandler(target, "Greeter")).greet("client"));
		assertEquals(2, i_records.size());
		assertLogged(0, "server", true, null);
		assertLogged(1, "client", true, null);
	}

	@Test
	public void handlersReachRemoteClientsSerializedAndStillLog() throws Exception {
		// The logging service and the target are made serializable through intersection casts,
		// because the handler that is written out carries both and must still use them after it is
		// read back.
		i_factory.setLoggingService((LoggingService & Serializable)(componentName, method, logOrigin, successFlag, millis, exceptionMessage) -> new LoggingServiceBean().logMessage(componentName, method, logOrigin, successFlag, millis, exceptionMessage));
		Greeter target = (Greeter & Serializable)name -> "hello " + name;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(i_factory.createClientLoggingHandler(target, "Greeter"));
		}
		InvocationHandler handler = (InvocationHandler)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("hello remote", proxy(handler).greet("remote"));
		assertLogged(0, "client", true, null);
	}

	@Test
	public void declaredExceptionsAreRethrownUnwrappedAndLoggedAsSuccesses() {
		IOException failure = new IOException("unreachable");
		Greeter target = name -> {
			throw failure;
		};
		assertSame(failure, assertThrows(IOException.class, () -> proxy(i_factory.createServerLoggingHandler(target, "Greeter")).greet("x")));
		// A declared IOException counts as a normal outcome: it is logged as a success with no
		// exception message and rethrown as the same object, not wrapped.
		assertLogged(0, "server", true, null);
	}

	@Test
	public void undeclaredExceptionsAreLoggedAsFailuresWithTheirCauseMessages() {
		IllegalStateException failure = new IllegalStateException("outer", new RuntimeException(new IllegalArgumentException("inner")));
		Greeter target = name -> {
			throw failure;
		};
		assertSame(failure, assertThrows(IllegalStateException.class, () -> proxy(i_factory.createServerLoggingHandler(target, "Greeter")).greet("x")));
		// The message joins the outer message and each cause's message with newlines: a
		// RuntimeException built from a cause takes that cause's toString as its message, giving
		// java.lang.IllegalArgumentException: inner, followed by the innermost message, inner.
		assertLogged(0, "server", false, "outer\njava.lang.IllegalArgumentException: inner\ninner");
	}

}
