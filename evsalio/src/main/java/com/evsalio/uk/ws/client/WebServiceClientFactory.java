package com.evsalio.uk.ws.client;

import javax.ejb.Local;
import javax.xml.ws.Service;

/**
 * Interface for a factory bean that can create service clients.
 */
@Local
public interface WebServiceClientFactory {

	/**
	 * Returns a logging proxy of the service's port, sent to the address resolved for the
	 * targetNamespace of the port type's WebService annotation.
	 */
	public <C> C createClient(Service service, Class<C> portType);

}
