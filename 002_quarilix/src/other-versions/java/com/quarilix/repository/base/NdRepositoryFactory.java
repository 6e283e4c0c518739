package com.quarilix.repository.base;

import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.rmi.NdRmiRepositoryConfig;
import com.quarilix.util.NdBaseObject;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * Creates NdRepository instances by reflection, from a Hashtable of connection properties or from
 * an NdRepositoryConfig bean. It also converts between the two forms.
 */
public class NdRepositoryFactory
{
	/**
	 * The name of the key into the connection-specific properties corresponding to the class name
	 * of the repository.
	 */
	public static final String REPOSITORY_CLASS_TAG = "com.quarilix.repository.base.repositoryclass";

	/**
	 * The name of the key into the connection-specific properties corresponding to the URL
	 * of the repository for an RMI-based repository.
	 */
	public static final String REPOSITORY_CONNECTION_URL_TAG = "com.quarilix.repository.connection.url";

	/**
	 * Given a repository class name and a Hashtable of connection properties,
	 * constructs and returns an NdRepository.
	 *
	 * @throws NdRepositoryFactoryException If an error occurs while creating the repository.
	 */
	public static NdRepository newRepository(String className, Hashtable config)
		throws NdRepositoryException
	{
		Constructor ctor;
		String rootClassName;
		Class rootClass;
		// A non-empty RMI URL overrides the requested class name, so such a configuration always
		// gets the RMI repository.
		String rmiUrl = (String) config.get(REPOSITORY_CONNECTION_URL_TAG);
		if (rmiUrl != null && rmiUrl.length() > 0)
			className = "com.quarilix.repository.rmi.NdRmiRepository";
		rootClassName = null;
		rootClass = null;

		try
		{
			rootClass = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NdRepositoryFactoryException(
				NdStrings.formatOne("CouldNotFindClass", className), e);
		}

		if (rootClass == null)
		{
			throw new NdRepositoryFactoryException(
				NdStrings.formatOne("CouldNotFindClass", className));
		}

		// getConstructors lists only public constructors, in no defined order. The first
		// one-parameter constructor that passes the Hashtable check is used.
		ctor = findHashtableConstructor(rootClass);


		if (ctor == null)
		{
			throw new NdRepositoryFactoryException(
				NdStrings.formatOne("CouldNotFindConstructor", className));
		}

		try
		{
			// Any failure inside the constructor, including a runtime exception, is rethrown as
			// NdRepositoryFactoryException naming the class.
			return (NdRepository) ctor.newInstance(new Object[] { config });
		}
		catch (InvocationTargetException e)
		{
			throw new NdRepositoryFactoryException(NdStrings.formatTwo("ExceptionWhileConstructingRepository", className, e), e);
		}
		catch (InstantiationException e)
		{
			throw new NdRepositoryFactoryException(NdStrings.formatTwo("ExceptionWhileConstructingRepository", className, e), e);
		}
		catch (IllegalAccessException e)
		{
			throw new NdRepositoryFactoryException(NdStrings.formatTwo("ExceptionWhileConstructingRepository", className, e), e);
		}
		catch (RuntimeException e)
		{
			throw new NdRepositoryFactoryException(NdStrings.formatTwo("ExceptionWhileConstructingRepository", className, e), e);
		}
	}

	/**
	 * Loaded by name on first use and cached. loadClass turns a missing class into
	 * NoClassDefFoundError, not a checked exception.
	 */
	static Class configClass;
	private static Constructor findConfigConstructor(Class rootClass)
	{
		Class[] parameters;
		Constructor ctor = null;
		
		Constructor ctors[] = rootClass.getConstructors();
		for (int i = 0; i < ctors.length; i++)
		{
			parameters = ctors[i].getParameterTypes();
			if (parameters.length == 1)
			{
				if (!NdBaseObject.isAssignableFrom(parameters[0],
					configClass != null
						? configClass
						: (configClass = loadClass("com.quarilix.repository.config.NdRepositoryConfig"))))
				{
					continue;
				}
				ctor = ctors[i];
				break;
			}
		}
		return ctor;
	}
	
	static Class hashtableClass;
	private static Constructor findHashtableConstructor(Class rootClass)
	{
		Class[] parameters;
		Constructor ctor = null;
		
		Constructor ctors[] = rootClass.getConstructors();
		for (int i = 0; i < ctors.length; i++)
		{
			parameters = ctors[i].getParameterTypes();
			
			if (parameters.length == 1)
			{
				
				if (!NdBaseObject.isAssignableFrom(parameters[0],
					hashtableClass != null
						? hashtableClass
						: (hashtableClass = loadClass("java.util.Hashtable"))))
				{
					continue;
				}
				ctor = ctors[i];
				break;
			}
		}
		return ctor;
	}


	/**
	 * Given a Hashtable of connection properties, constructs and returns
	 * an NdRepository of the class named by REPOSITORY_CLASS_TAG.
	 *
	 * @throws NdRepositoryFactoryException If an error occurs while creating the repository.
	 */
	public static NdRepository newRepository(Hashtable config)
		throws NdRepositoryException
	{
		// This value is ignored when the properties hold a non-empty RMI URL.
		String className = (String)config.get(REPOSITORY_CLASS_TAG);

		return newRepository(className, config);
	}

	/**
	 * Given a repositoryBean is a NdRepositoryConfig, constructs and returns
	 * an NdRepository.
	 *
	 * @throws NdRepositoryFactoryException If an error occurs while creating the repository.
	 */
	public static NdRepository newRepository(NdRepositoryConfig repositoryBean)
		throws NdRepositoryException
	{
		String rootClassName = null;
		Class rootClass = null;
		
		Constructor ctor = null;
		
		// RMI configurations always use the RMI repository class
		if (repositoryBean instanceof NdRmiRepositoryConfig)
			rootClassName = "com.quarilix.repository.rmi.NdRmiRepository";
		else
			rootClassName = repositoryBean.getRepositoryClassName();

		rootClass = null;
		
		try
		{
			rootClass = Class.forName(rootClassName);
		}
		catch (ClassNotFoundException e)
		{
			throw new NdRepositoryFactoryException(
				NdStrings.formatOne("CouldNotFindClass", rootClassName), e);
		}

		if (rootClass == null)
		{
			throw new NdRepositoryFactoryException(
				NdStrings.formatOne("CouldNotFindClass", rootClassName));
		}

		// This overload looks for a constructor that takes a config object, not a Hashtable. A
		// repository class needs the constructor that matches how it is created.
		ctor = findConfigConstructor(rootClass);

		if (ctor == null)
		{
			throw new NdRepositoryFactoryException(
				NdStrings.formatOne("CouldNotFindConstructor", rootClassName));
		}

		try
		{
			return (NdRepository) ctor.newInstance(new Object[] { repositoryBean });
		}
		catch (InvocationTargetException e)
		{
			throw new NdRepositoryFactoryException(NdStrings.formatTwo("ExceptionWhileConstructingRepository",
				rootClassName, e), e);
		}
		catch (InstantiationException e)
		{
			throw new NdRepositoryFactoryException(NdStrings.formatTwo("ExceptionWhileConstructingRepository",
				rootClassName, e), e);
		}
		catch (IllegalAccessException e)
		{
			throw new NdRepositoryFactoryException(NdStrings.formatTwo("ExceptionWhileConstructingRepository",
				rootClassName, e), e);
		}
		catch (RuntimeException e)
		{
			throw new NdRepositoryFactoryException(NdStrings.formatTwo("ExceptionWhileConstructingRepository",
				rootClassName, e), e);
		}
	}

	/**
	 * Builds a Hashtable from the bean properties of the passed repositoryBean.
	 */
	public static Hashtable getArgsHashtableFromRepositoryBean(Object repositoryBean)
		throws IntrospectionException, IllegalAccessException, InvocationTargetException
	{
		Hashtable argsHashtable = new Hashtable(12);
		// Every bean property with a non-null value becomes an entry keyed by its property name.
		// Introspector also reports the "class" property inherited from Object, so the bean's
		// Class is stored under "class".
		PropertyDescriptor[] propDescArray = Introspector.getBeanInfo(repositoryBean.getClass()).getPropertyDescriptors();
		Object propValue;

		for (int i = 0; i < propDescArray.length; i++)
		{
			propValue = propDescArray[i].getReadMethod().invoke(repositoryBean, null);
			if (propValue != null)
				argsHashtable.put(propDescArray[i].getName(), propValue);
		}

		String repositoryClassName = (String) argsHashtable.get(REPOSITORY_CLASS_TAG);
		// Without a class tag, the repository class name is derived by dropping the required
		// "Properties" suffix from the bean class name. For example, "a.b.FooProperties" gives
		// "a.b.Foo"; 10 is the suffix length.
		if (repositoryClassName == null || repositoryClassName.length() == 0)
		{
			//must have the repositoryClassName tag set, to be sure we are instantiating the correct repository
			String rbClassname = repositoryBean.getClass().getName();
			NdBaseObject.assert_(rbClassname.endsWith("Properties"));
			argsHashtable.put(REPOSITORY_CLASS_TAG, rbClassname.substring(0, rbClassname.length()-10));	//"Properties".length()
		}
		return argsHashtable;
	}

	/**
	 * Builds a repository bean Object from the properties of the passed repositoryArgs.
	 */
	public static Object getRepositoryBeanFromArgsHashtable(Hashtable repositoryArgs)
		throws ClassNotFoundException, InstantiationException, IntrospectionException, NoSuchMethodException,
		IllegalAccessException, InvocationTargetException
	{
		// By default the bean class is the repository class name plus "Properties", which reverses
		// the naming rule in getArgsHashtableFromRepositoryBean.
		String beanClassName = (String) repositoryArgs.get("com.quarilix.repository.base.repositorybeanclass");
		if (beanClassName == null || beanClassName.length() == 0)
			beanClassName = repositoryArgs.get(REPOSITORY_CLASS_TAG) + "Properties";
		Object repositoryBean = Class.forName(beanClassName).newInstance();
		PropertyDescriptor[] propDescArray = Introspector.getBeanInfo(repositoryBean.getClass()).getPropertyDescriptors();
		Object propValue;
		for (int i = 0; i < propDescArray.length; i++)
		{
			// Only bean properties with a non-null value in the table are written; other keys in
			// the table are ignored.
			propValue = repositoryArgs.get(propDescArray[i].getName());
			if (propValue != null && propDescArray[i].getWriteMethod() != null)
				propDescArray[i].getWriteMethod().invoke(repositoryBean, new Object[] { propValue });
		}
		return repositoryBean;
	}

	/**
	 * This static routine loads classes from the class path.  It has the additional property
	 * that it will cause NoClassDefFoundError to be thrown if the class is missing instead of
	 * the standard ClassNotFoundException.
	 */

	static Class loadClass(String className)
	{
		try
		{
			// Failing with an Error lets the cached class lookups above stay free of checked
			// exceptions.
			return Class.forName(className);
		}
		catch (ClassNotFoundException exc)
		{
			NoClassDefFoundError error;

			error = new NoClassDefFoundError(exc.getMessage());
			throw error;
		}
	}
}
