package com.evsalio.uk.ws.client;

import javax.ejb.Local;

/**
 * Interface for a factory bean that can create service clients.
 */
@Local
public interface WebServiceClientFactory {

}
