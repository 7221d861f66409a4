package com.evsalio.uk.jbroker.nativeloader;

/**
 * Loads the ORB's native library outside the JBroker class loader, where LoadLibrary._run is a
 * no-op.
 */
public class IIOPSerLoader
{
	public static void load()
	{
		System.loadLibrary("iiopser");
	}
}
