/*
 * Checks JBrokerClassLoader in three ways. First, the class named by ORB_CLASS reports
 * stubs.jbroker.ORBSingleton as its singleton class and holds an instance that the loader defined
 * itself, while LoadLibrary._run returns without loading anything. Second, names in the resource
 * directory win over the jar, and names in neither go to the delegate. Third, only java classes
 * and types annotated @WebService or @XmlType come from the delegate. Each test calls initialise
 * before its first loadClass or getResource.
 */
package com.evsalio.uk.jbroker.classloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsalio.uk.jbroker.nativeloader.IIOPSerLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.jws.WebService;
import javax.xml.bind.annotation.XmlType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JBrokerClassLoaderTest
{
	@WebService
	public static class WebServiceType
	{
	}

	@XmlType
	public static class BoundType
	{
	}

	/**
	 * Carries neither annotation, so the loader defines its own copy.
	 */
	public static class PlainType
	{
	}

	private JBrokerClassLoader createLoader()
		throws IOException
	{
		JBrokerClassLoader loader = new JBrokerClassLoader(getClass().getClassLoader());
		loader.initialise();
		return loader;
	}

	@Test
	public void orbIsRewrittenAndLoadLibraryDoesNothing()
		throws Exception
	{
		JBrokerClassLoader loader = createLoader();
		Class<?> orb = loader.loadClass(JBrokerClassLoader.ORB_CLASS);
		Properties orbProperties = (Properties) orb.getMethod(JBrokerClassLoader.GETORBPROPERTIES_METHOD).invoke(null);
		assertEquals("stubs.jbroker.ORBSingleton", orbProperties.getProperty(JBrokerClassLoader.ORBSINGLETONCLASS_PROPERTY));
		// The singleton field is not public, hence setAccessible; its value's class must have been
		// defined by this loader, not by the delegate.
		Field singletonField = orb.getDeclaredField(JBrokerClassLoader.SINGLETON_FIELD);
		singletonField.setAccessible(true);
		Class<?> singletonClass = singletonField.get(null).getClass();
		assertEquals("stubs.jbroker.ORBSingleton", singletonClass.getName());
		assertSame(loader, singletonClass.getClassLoader());

		// System.loadLibrary throws for a library that does not exist, so a null return shows that
		// _run skipped the load.
		Object loadLibrary = loader.loadClass(JBrokerClassLoader.LOAD_LIBRARY_CLASS).getConstructor(String.class).newInstance("no-such-library");
		assertNull(loadLibrary.getClass().getMethod(JBrokerClassLoader.RUN_METHOD).invoke(loadLibrary));
	}

	@Test
	public void resourceDirectoryWinsOverTheJarAndUnknownNamesGoToTheDelegate(@TempDir Path a_resourceDirectory)
		throws Exception
	{
		String pomDirectory = "META-INF/maven/com.evsalio.uk/jbroker-stubs/";
		Path properties = a_resourceDirectory.resolve(pomDirectory + "pom.properties");
		Files.createDirectories(properties.getParent());
		Files.write(properties, "version=overridden\n".getBytes());
		String classFile = IIOPSerLoader.class.getName().replace('.', '/') + ".class";
		Path copiedClass = a_resourceDirectory.resolve(classFile);
		Files.createDirectories(copiedClass.getParent());
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(classFile))
		{
			Files.copy(in, copiedClass);
		}
		// The parent of the system loader cannot see the test classpath, so IIOPSerLoader can only
		// come from the copied class file; the jar path is read from the system property
		// com.evsalio.uk.jbroker.jarfile, which this test does not set.
		ClassLoader delegate = ClassLoader.getSystemClassLoader().getParent();
		JBrokerClassLoader loader = new JBrokerClassLoader(
			delegate,
			new File(System.getProperty("com.evsalio.uk.jbroker.jarfile")),
			a_resourceDirectory.toFile());
		loader.initialise();

		assertEquals(properties.toUri().toURL(), loader.getResource(pomDirectory + "pom.properties"));
		// pom.xml was not written to the directory, so it is found in the jar, whose URLs start
		// with jar:.
		assertTrue(loader.getResource(pomDirectory + "pom.xml").toString().startsWith("jar:"));
		assertSame(loader, loader.loadClass(IIOPSerLoader.class.getName()).getClassLoader());
		assertNotNull(loader.getResource("java/lang/Object.class"));
		// The loader returns the same URL that the delegate gives, so the name was passed on to
		// the delegate.
		assertEquals(delegate.getResource("java/lang/Object.class"), loader.getResource("java/lang/Object.class"));
	}

	@Test
	public void onlyJavaAndWebServiceClassesComeFromTheDelegate()
		throws Exception
	{
		JBrokerClassLoader loader = createLoader();
		assertSame(String.class, loader.loadClass("java.lang.String"));
		assertSame(WebServiceType.class, loader.loadClass(WebServiceType.class.getName()));
		assertSame(BoundType.class, loader.loadClass(BoundType.class.getName()));
		Class<?> plainType = loader.loadClass(PlainType.class.getName());
		// The loader defines a separate Class object, which is not assignable to the test's
		// PlainType.
		assertNotSame(PlainType.class, plainType);
		assertSame(loader, plainType.getClassLoader());
	}
}
