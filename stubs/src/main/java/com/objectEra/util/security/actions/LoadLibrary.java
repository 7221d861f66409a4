/*
 * Stand-in for the JBroker ORB's privileged action that loads a native library.
 */
package com.objectEra.util.security.actions;

public class LoadLibrary
{
	private String i_libraryName;

	public LoadLibrary(String a_libraryName)
	{
		i_libraryName = a_libraryName;
	}

	public Object _run()
	{
		System.loadLibrary(i_libraryName);
		return null;
	}
}
