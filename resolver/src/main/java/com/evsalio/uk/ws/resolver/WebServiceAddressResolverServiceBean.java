/*
 * The properties file is read again on every lookup, so nothing is kept between calls and edits to
 * the file are seen by the next call.
 */
package com.evsalio.uk.ws.resolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.Stateless;

/**
 * Resolves namespaces through webservice-addresses.properties beside this class; an unknown
 * namespace gives null.
 */
@Stateless
public class WebServiceAddressResolverServiceBean implements WebServiceAddressResolverService {

	@Override
	public String resolveService(String namespace) {
		Properties addresses = new Properties();
		// getResourceAsStream resolves the name relative to this class's package.
		try (InputStream in = WebServiceAddressResolverServiceBean.class.getResourceAsStream("webservice-addresses.properties")) {
			addresses.load(in);
		} catch (IOException e) {
			// A read failure becomes an unchecked EJBException, so callers never see a checked
			// exception.
			throw new EJBException(e);
		}
		return addresses.getProperty(namespace);
	}

}
