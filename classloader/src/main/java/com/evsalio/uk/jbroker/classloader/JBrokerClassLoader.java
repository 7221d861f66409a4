/*
 * Loads a broker library's classes and resources from a jar and a directory into a loader of their
 * own, and rewrites two of its classes with BCEL before they are defined. initialise must run
 * before any class is loaded: it registers the transformers, stores the bytes of each class file,
 * maps every other entry to a URL, and then calls the native loader. findClass defines classes
 * from the stored bytes, passing them through a transformer when one is registered for the name. A
 * class not in the store is read from the delegate and defined again here. Resource lookups try
 * the local map first and fall back to the delegate.
 */
package com.evsalio.uk.jbroker.classloader;

import com.evsalio.uk.jbroker.nativeloader.IIOPSerLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.jws.WebService;
import javax.xml.bind.annotation.XmlType;

import org.apache.bcel.Constants;
import org.apache.bcel.Repository;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.Type;
import org.apache.commons.io.IOUtils;

public class JBrokerClassLoader
	extends ClassLoader
{
	/**
	 * Class whose _run method is replaced by LoadLibraryClassTransformer.
	 */
	protected static final String LOAD_LIBRARY_CLASS = "com.objectEra.util.security.actions.LoadLibrary";
	protected static final String ORB_CLASS = "org.omg.CORBA.ORB";
	protected static final String CLASSLOADER_CLASS = "java.lang.ClassLoader";
	protected static final String GETPROPERTY_METHOD = "getProperty";
	/**
	 * Key looked up in the generated ORB properties; its value is passed to createORB in the
	 * rewritten static initialiser.
	 */
	protected static final String ORBSINGLETONCLASS_PROPERTY = "org.omg.CORBA.ORBSingletonClass";
	protected static final String SINGLETON_FIELD = "_singleton";
	protected static final String CREATEORB_METHOD = "createORB";
	protected static final String ORBPROPS_FIELD = "_orbProps";
	protected static final String STATIC_CONSTRUCTOR_METHOD = "<clinit>";
	protected static final String SETPROPERTY_METHOD = "setProperty";
	protected static final String CONSTRUCTOR_METHOD = "<init>";
	protected static final String GETORBPROPERTIES_METHOD = "getORBProperties";
	protected static final String PROPERTIES_CLASS = "java.util.Properties";
	protected static final String RUN_METHOD = "_run";
	protected static final String OBJECT_CLASS = "java.lang.Object";

	/**
	 * Serves java.* and javax.servlet.* classes, annotated web service types, resources not found
	 * locally and all assertion-status calls; it also supplies the bytes of other classes, which
	 * are then defined here.
	 */
	private ClassLoader i_delegate;
	private File i_jbrokerJar;
	private File i_jbrokerResourceDirectory;
	/**
	 * Cache of classes already defined, so findClass never calls defineClass twice for one name,
	 * which the JVM would reject.
	 */
	private Map<String, Class<?>> i_loadedClasses = new HashMap<String, Class<?>>();
	/**
	 * Raw class bytes keyed by dotted class name. Directory entries are read after the jar, so a
	 * directory class replaces a jar class with the same name.
	 */
	private Map<String, byte[]> i_classData = new HashMap<String, byte[]>();
	/**
	 * Resource path such as "com/x/a.xml" mapped to its URL; as with class bytes, directory files
	 * replace jar entries.
	 */
	private Map<String, URL> i_loadedResources = new HashMap<String, URL>();
	private Map<String, ClassTransformer> i_classTransformers = new HashMap<String, ClassTransformer>();

	public JBrokerClassLoader(ClassLoader a_delegate)
	{
		// Both system properties must be set, since new File(null) throws NullPointerException.
		this(
			a_delegate,
			new File(System.getProperty("com.evsalio.uk.jbroker.jarfile")),
			new File(System.getProperty("com.evsalio.uk.jbroker.classes")));
	}

	public JBrokerClassLoader(ClassLoader a_delegate,
							  File a_jbrokerJar,
							  File a_jbrokerResourceDirectory)
	{
		super();
		i_delegate = a_delegate;
		i_jbrokerJar = a_jbrokerJar;
		i_jbrokerResourceDirectory = a_jbrokerResourceDirectory;
	}
	
	/**
	 * Resources are read after classes so the directory takes precedence over the jar.
	 */
	public void initialise()
		throws IOException
	{
		initialiseTransformers();
		initialiseClasses();
		initialiseResources();
		initialiseNative();
	}

	protected void initialiseTransformers()
	{
		Map<String, ClassTransformer> classTransformers = getClassTransformers();
		classTransformers.put(
			ORB_CLASS,
			new ORBClassTransformer());
		classTransformers.put(
			LOAD_LIBRARY_CLASS,
			new LoadLibraryClassTransformer());
	}
	
	protected void initialiseClasses()
		throws IOException
	{
		File jbrokerJar = getJbrokerJar();
		JarInputStream in = new JarInputStream(new FileInputStream(jbrokerJar));
		JarEntry entry;
		Map<String, URL> loadedResources = getLoadedResources();
		// For a jar at /lib/a.jar this gives "file:/lib/a.jar", so an entry "x/y.txt" maps to
		// "jar:file:/lib/a.jar!/x/y.txt".
		String jbrokerJarFileUrl = jbrokerJar.toURI().toURL().toString();
		while ((entry = in.getNextJarEntry()) != null)
		{
			if (!entry.isDirectory())
			{
				String name = entry.getName();
				// Classes from the jar are stored only as bytes and are not registered as
				// resources.
				if (name.endsWith(".class"))
					initialiseClass(in, name);
				else
				{
					URL url = new URL("jar:" + jbrokerJarFileUrl + "!/" + name);
					loadedResources.put(name, url);
				}
			}
		}
		in.close();
	}

	protected void initialiseClass(InputStream a_in, String a_name)
		throws IOException
	{
		// strip ".class" and turn the path into a class name
		a_name = a_name.substring(0, a_name.length() - 6).replace('/', '.');
		// The JarInputStream ends at the end of the current entry, so the copy reads just this
		// class; the input is left open for the caller to move to the next entry.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IOUtils.copy(a_in, out);
		out.close();
		// For example, "com/x/Y.class" is stored under "com.x.Y". A repeated name overwrites the
		// earlier bytes.
		getClassData().put(a_name, out.toByteArray());
	}

	protected void initialiseResources()
		throws IOException
	{
		initialiseResources(getJbrokerResourceDirectory(), "");
	}

	protected void initialiseResources(File a_resourceDirectory, String a_root)
		throws IOException
	{
		Map<String, URL> loadedResources = getLoadedResources();
		// The directory must exist, because listFiles returns null otherwise and the loop would
		// throw.
		for (File resourceFile : a_resourceDirectory.listFiles())
		{
			// a_root builds up as "com/", then "com/x/", and so on, so names match the jar's entry
			// form, such as "com/x/Y.class".
			String fullName = a_root + resourceFile.getName();
			if (resourceFile.isDirectory())
				initialiseResources(resourceFile, fullName + "/");
			else
			{
				// Class files here are stored as bytes and also registered as resources.
				if (fullName.endsWith(".class"))
				{
					FileInputStream in = new FileInputStream(resourceFile);
					initialiseClass(in, fullName);
					in.close();
				}
				loadedResources.put(fullName, resourceFile.toURI().toURL());
			}
		}
	}

	protected void initialiseNative()
	{
		IIOPSerLoader.load();
	}

	public void clearAssertionStatus()
	{
		getDelegate().clearAssertionStatus();
	}

	/**
	 * Loaders wrapping the same delegate are equal, which matches hashCode.
	 */
	public boolean equals(Object obj)
	{
		return obj instanceof JBrokerClassLoader && getDelegate().equals(((JBrokerClassLoader) obj).getDelegate());
	}

	public URL getResource(String name)
	{
		URL url = getLoadedResources().get(name);
		if (url == null)
			return getDelegate().getResource(name);
		else
			return url;
	}

	public InputStream getResourceAsStream(String name)
	{
		URL url = getLoadedResources().get(name);
		if (url == null)
			return getDelegate().getResourceAsStream(name);
		else
			try
			{
				// If the URL cannot be opened, null is returned, as for a missing resource.
				return url.openStream();
			}
			catch (IOException e)
			{
				return null;
			}
	}

	/**
	 * A local hit yields exactly one URL; the delegate's matches for the same name are not added.
	 */
	public Enumeration<URL> getResources(String name)
		throws IOException
	{
		URL url = getLoadedResources().get(name);
		if (url == null)
			return getDelegate().getResources(name);
		else
			return new Vector<URL>(Collections.singleton(url)).elements();
	}

	public int hashCode()
	{
		return getDelegate().hashCode();
	}

	/**
	 * Synchronized so the cache check, define and cache put happen as one step per loader.
	 */
	protected synchronized Class<?> findClass(String a_name)
		throws ClassNotFoundException
	{
		Map<String, Class<?>> loadedClasses = getLoadedClasses();
		Class<?> clazz = loadedClasses.get(a_name);
		if (clazz != null)
			return clazz;

		// This is null for classes outside the broker jar and directory.
		byte[] classBytes = getClassData().get(a_name);
		ClassTransformer classTransformer = getClassTransformers().get(a_name);
		if (classTransformer != null)
		{
			// rewrite the class: drop the methods to be replaced, then let the transformer add new ones
			ClassParser parser = new ClassParser(new ByteArrayInputStream(classBytes), "$$foo$$");
			JavaClass javaClass;
			try
			{
				javaClass = parser.parse();
			}
			catch (IOException e)
			{
				throw new ClassNotFoundException("Cannot load the template class for " + a_name, e);
			}
			ClassGen classGen = new ClassGen(javaClass);
			ConstantPoolGen constantPoolGen = classGen.getConstantPool();
			InstructionFactory factory = new InstructionFactory(classGen, constantPoolGen);
			List<String> methodNames = classTransformer.getMethodNames();
			// Methods are matched by name alone, so every overload with a listed name is removed.
			for (Method method : classGen.getMethods())
				if (methodNames.contains(method.getName()))
					classGen.removeMethod(method);
			classTransformer.transformClass(classGen, constantPoolGen, factory);
			// The rewritten class replaces the stored bytes only for this definition; the map
			// still holds the originals.
			classBytes = classGen.getJavaClass().getBytes();
		}
		else if (classBytes == null)
		{
			// not a JBroker class: redefine the delegate's bytes in this loader, except web service types
			clazz = getDelegate().loadClass(a_name);
			// Web service and JAXB-annotated types stay the delegate's classes, so both sides see
			// the same Class object.
			if (isWebServiceBased(clazz))
				return clazz;
			// BCEL's Repository gives the class file of the delegate's class, which is then
			// defined a second time in this loader.
			JavaClass javaClass = Repository.lookupClass(clazz);
			classBytes = javaClass.getBytes();
		}
		// Classes that this one references are resolved through this loader's loadClass, so they
		// also end up here unless they are java.* or javax.servlet.*.
		clazz = defineClass(a_name, classBytes, 0, classBytes.length);
		loadedClasses.put(a_name, clazz);
		assert clazz.getClassLoader() == this : "Class " + a_name + " was given the wrong class loader: " + clazz.getClassLoader();
		return clazz;
	}

	protected boolean isWebServiceBased(Class<?> a_clazz)
	{
		return a_clazz.getAnnotation(XmlType.class) != null ||
				a_clazz.getAnnotation(WebService.class) != null;
	}

	/**
	 * Names the methods that findClass removes before transformClass runs; transformClass must add
	 * back any of them the class still needs.
	 */
	protected abstract class ClassTransformer
	{
		private List<String> i_methodNames;

		public ClassTransformer(List<String> a_methodNames)
		{
			super();
			i_methodNames = a_methodNames;
		}

		public abstract void transformClass(ClassGen a_classGen,
										 ConstantPoolGen a_constantPoolGen,
										 InstructionFactory a_factory)
			throws ClassNotFoundException;

		public List<String> getMethodNames()
		{
			return i_methodNames;
		}
	}

	protected class ORBClassTransformer
		extends ClassTransformer
	{
		public ORBClassTransformer()
		{
			// Both getORBProperties and the static initialiser are removed and regenerated.
			super(Arrays.asList(GETORBPROPERTIES_METHOD, STATIC_CONSTRUCTOR_METHOD));
		}

		public void transformClass(ClassGen a_classGen,
								 ConstantPoolGen a_constantPoolGen,
								 InstructionFactory a_factory)
		throws ClassNotFoundException
		{
			// orb.properties is read once, when the class is transformed, through this loader's
			// lookup (local first, then delegate). Its entries become constants in the bytecode,
			// so later edits to the file are not seen.
			Properties p = new Properties();
			InputStream in = getResourceAsStream("orb.properties");
			try
			{
				if (in == null)
					throw new FileNotFoundException("orb.properties");
				p.load(in);
				in.close();
			}
			catch (IOException e)
			{
				throw new ClassNotFoundException("Could not load ORB properties.", e);
			}

			// getORBProperties() returns a Properties filled with the contents of orb.properties
			InstructionList il = new InstructionList();
			MethodGen method = new MethodGen(
				Constants.ACC_STATIC | Constants.ACC_PUBLIC,
				new ObjectType(PROPERTIES_CLASS),
				Type.NO_ARGS,
				new String[0],
				GETORBPROPERTIES_METHOD,
				ORB_CLASS,
				il,
				a_constantPoolGen);
			il.append(a_factory.createNew(PROPERTIES_CLASS));
			il.append(InstructionConstants.DUP);
			il.append(a_factory.createInvoke(
				PROPERTIES_CLASS,
				CONSTRUCTOR_METHOD,
				Type.VOID,
				Type.NO_ARGS,
				Constants.INVOKESPECIAL));
			// Slot 0 is free because the generated method is static and takes no arguments.
			il.append(InstructionFactory.createStore(Type.OBJECT, 0));
			// For an entry a=b this emits: load slot 0, push "a", push "b", call setProperty, then
			// pop the previous value it returns.
			for (Map.Entry<?, ?> entry : p.entrySet())
			{
				il.append(InstructionFactory.createLoad(
					Type.OBJECT, 0));
				il.append(new PUSH(a_constantPoolGen, entry.getKey().toString()));
				il.append(new PUSH(a_constantPoolGen, entry.getValue().toString()));
				il.append(a_factory.createInvoke(
					PROPERTIES_CLASS,
					SETPROPERTY_METHOD,
					Type.OBJECT,
					new Type[]{Type.STRING, Type.STRING},
					Constants.INVOKEVIRTUAL));
				il.append(InstructionConstants.POP);
			}
			il.append(InstructionFactory.createLoad(
				Type.OBJECT, 0));
			il.append(InstructionFactory.createReturn(
				Type.OBJECT));
			// Must come after all instructions are appended, because it computes the limits from
			// the list as it stands.
			method.setMaxStack();
			method.setMaxLocals();
			a_classGen.addMethod(method.getMethod());
			// getMethod has already built the method, so the handles in the list can be freed.
			il.dispose();

			// static initialiser: _orbProps = getORBProperties(); _singleton = createORB(singleton class, null)
			il = new InstructionList();
			method = new MethodGen(
				Constants.ACC_STATIC,
				Type.VOID,
				Type.NO_ARGS,
				new String[0],
				STATIC_CONSTRUCTOR_METHOD,
				ORB_CLASS,
				il,
				a_constantPoolGen);
			il.append(a_factory.createInvoke(
				ORB_CLASS,
				GETORBPROPERTIES_METHOD,
				new ObjectType(PROPERTIES_CLASS),
				Type.NO_ARGS,
				Constants.INVOKESTATIC));
			il.append(a_factory.createFieldAccess(
				ORB_CLASS,
				ORBPROPS_FIELD,
				new ObjectType(PROPERTIES_CLASS),
				Constants.PUTSTATIC));
			// The field is stored and then read back, leaving the properties on the stack for the
			// getProperty call.
			il.append(a_factory.createFieldAccess(
				ORB_CLASS,
				ORBPROPS_FIELD,
				new ObjectType(PROPERTIES_CLASS),
				Constants.GETSTATIC));
			il.append(new PUSH(a_constantPoolGen, ORBSINGLETONCLASS_PROPERTY));
			il.append(a_factory.createInvoke(
				PROPERTIES_CLASS,
				GETPROPERTY_METHOD,
				Type.STRING,
				new Type[]{Type.STRING},
				Constants.INVOKEVIRTUAL));
			// createORB is passed a null ClassLoader as its second argument.
			il.append(InstructionConstants.ACONST_NULL);
			il.append(a_factory.createInvoke(
				ORB_CLASS,
				CREATEORB_METHOD,
				new ObjectType(ORB_CLASS),
				new Type[]{
					Type.STRING,
					new ObjectType(CLASSLOADER_CLASS)},
				Constants.INVOKESTATIC));
			il.append(a_factory.createFieldAccess(
				ORB_CLASS,
				SINGLETON_FIELD,
				new ObjectType(ORB_CLASS),
				Constants.PUTSTATIC));
			il.append(InstructionFactory.createReturn(
				Type.VOID));
			method.setMaxStack();
			method.setMaxLocals();
			a_classGen.addMethod(method.getMethod());
		}
	}

	protected class LoadLibraryClassTransformer
		extends ClassTransformer
	{
		public LoadLibraryClassTransformer()
		{
			// Only _run is removed and replaced.
			super(Collections.singletonList(RUN_METHOD));
		}

		public void transformClass(ClassGen a_classGen,
								 ConstantPoolGen a_constantPoolGen,
								 InstructionFactory a_factory)
		throws ClassNotFoundException
		{
			// replace _run() with a no-op that returns null
			InstructionList il = new InstructionList();
			// Public, non-static, takes no arguments and returns Object, matching the method that
			// was removed.
			MethodGen method = new MethodGen(
				Constants.ACC_PUBLIC,
				new ObjectType(OBJECT_CLASS),
				Type.NO_ARGS,
				new String[0],
				RUN_METHOD,
				LOAD_LIBRARY_CLASS,
				il,
				a_constantPoolGen);
			il.append(InstructionConstants.ACONST_NULL);
			il.append(InstructionFactory.createReturn(
			Type.OBJECT));
			method.setMaxStack();
			method.setMaxLocals();
			a_classGen.addMethod(method.getMethod());
			il.dispose();
		}
	}

	/**
	 * Parent delegation is bypassed. java.* must go to the delegate because defineClass refuses
	 * that package, and javax.servlet.* is shared with the delegate. Every other name goes to
	 * findClass, even when the delegate could supply it.
	 */
	public Class<?> loadClass(String name)
	throws ClassNotFoundException
	{
		if (name.startsWith("java.") ||
			name.startsWith("javax.servlet."))
			return getDelegate().loadClass(name);
		return findClass(name);
	}

	/**
	 * Forwarded to the delegate; this loader's own assertion settings are never changed.
	 */
	public void setClassAssertionStatus(String className,
										boolean enabled)
	{
		getDelegate().setClassAssertionStatus(className, enabled);
	}

	public void setDefaultAssertionStatus(boolean enabled)
	{
		getDelegate().setDefaultAssertionStatus(enabled);
	}

	public void setPackageAssertionStatus(String packageName,
										  boolean enabled)
	{
		getDelegate().setPackageAssertionStatus(packageName, enabled);
	}

	protected ClassLoader getDelegate()
	{
		return i_delegate;
	}

	protected File getJbrokerJar()
	{
		return i_jbrokerJar;
	}

	protected File getJbrokerResourceDirectory()
	{
		return i_jbrokerResourceDirectory;
	}

	protected Map<String, Class<?>> getLoadedClasses()
	{
		return i_loadedClasses;
	}

	protected Map<String, URL> getLoadedResources()
	{
		return i_loadedResources;
	}

	/**
	 * Mutable and public: bytes put here before a name is first loaded decide what findClass
	 * defines for it.
	 */
	public Map<String, byte[]> getClassData()
	{
		return i_classData;
	}

	/**
	 * A transformer registered after its class has been cached has no effect, because findClass
	 * returns the cached class first.
	 */
	public Map<String, ClassTransformer> getClassTransformers()
	{
		return i_classTransformers;
	}
}
