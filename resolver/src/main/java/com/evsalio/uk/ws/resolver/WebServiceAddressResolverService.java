package com.evsalio.uk.ws.resolver;

import javax.ejb.Remote;

/**
 * EJB remote interface; arguments and results are serialized across calls.
 */
@Remote
public interface WebServiceAddressResolverService {

	/**
	 * Maps the given namespace to a service address string.
	 */
	String resolveService(String namespace);

}
