package com.evsalio.uk.jbroker.classloader;

import java.lang.reflect.Field;

/**
 * Loads the ORB through a JBrokerClassLoader. Arguments: the JBroker jar and its resource
 * directory; java.library.path must hold the iiopser library.
 */
public class JBrokerExample
{
	public static void main(String[] a_args)
		throws Exception
	{
		System.setProperty("com.evsalio.uk.jbroker.jarfile", a_args[0]);
		System.setProperty("com.evsalio.uk.jbroker.classes", a_args[1]);
		JBrokerClassLoader loader = new JBrokerClassLoader(JBrokerExample.class.getClassLoader());
		loader.initialise();
		Class<?> orb = loader.loadClass(JBrokerClassLoader.ORB_CLASS);
		System.out.println("ORB properties: " + orb.getMethod(JBrokerClassLoader.GETORBPROPERTIES_METHOD).invoke(null));
		Field singletonField = orb.getDeclaredField(JBrokerClassLoader.SINGLETON_FIELD);
		singletonField.setAccessible(true);
		Class<?> singletonClass = singletonField.get(null).getClass();
		System.out.println("Singleton class: " + singletonClass.getName());
		System.out.println("Its class loader: " + singletonClass.getClassLoader());
	}
}
