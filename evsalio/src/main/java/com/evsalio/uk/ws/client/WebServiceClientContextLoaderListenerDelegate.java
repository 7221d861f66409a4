/*
 * Extends Spring's ContextLoaderListener so that the root web application context also loads the
 * web-service client bean definitions. customizeContext runs before the context is refreshed and
 * appends one file to whatever locations were already configured.
 */
package com.evsalio.uk.ws.client;

import javax.servlet.ServletContext;

import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoaderListener;

public class WebServiceClientContextLoaderListenerDelegate extends ContextLoaderListener {

	@Override
	protected void customizeContext(ServletContext servletContext, ConfigurableWebApplicationContext wac) {
		String[] originalConfigLocations = wac.getConfigLocations();
		int len = originalConfigLocations.length;
		String[] newConfigLocations = new String[len + 1];
		System.arraycopy(originalConfigLocations, 0, newConfigLocations, 0, len);
		// The file is appended last, so by default its bean definitions override beans of the same
		// name from earlier files.
		newConfigLocations[len] = "/WEB-INF/application-context-webservice-client.xml";
		wac.setConfigLocations(newConfigLocations);
	}

}
