/*
 * Stand-in for the JBroker ORB's org.omg.CORBA.ORB: only the members that JBrokerClassLoader
 * rewrites or calls.
 */
package org.omg.CORBA;

import java.util.Properties;

public abstract class ORB
{
	protected static Properties _orbProps;
	protected static ORB _singleton;

	static
	{
		_orbProps = getORBProperties();
	}

	public static Properties getORBProperties()
	{
		return new Properties();
	}

	public static ORB createORB(String a_className, ClassLoader a_loader)
	{
		try
		{
			return (ORB) Class.forName(a_className, true, a_loader == null ? ORB.class.getClassLoader() : a_loader).newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot create the ORB " + a_className, e);
		}
	}
}
