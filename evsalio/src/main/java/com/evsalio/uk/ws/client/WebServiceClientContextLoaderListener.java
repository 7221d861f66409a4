package com.evsalio.uk.ws.client;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

/**
 * This class is registered through annotations and delegates to a Web servlet context
 * loader that adds a config file for the WS client.
 */
@WebListener
public class WebServiceClientContextLoaderListener implements ServletContextListener {
	
	/**
	 * Created with the listener, so one container-created listener drives one Spring context load
	 * and shutdown.
	 */
	private ServletContextListener i_delegate = new WebServiceClientContextLoaderListenerDelegate();

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		getDelegate().contextInitialized(sce);
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		getDelegate().contextDestroyed(sce);
	}
	
	/**
	 * Overridable so a subclass can supply a different listener.
	 */
	protected ServletContextListener getDelegate() {
		return i_delegate;
	}

}
