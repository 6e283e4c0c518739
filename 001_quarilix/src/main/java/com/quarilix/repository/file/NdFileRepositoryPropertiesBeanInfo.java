package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryPropertyDescriptorFactory;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 *	Bean info for the {@link NdFileRepositoryProperties}.
 *
 *
 */
public class NdFileRepositoryPropertiesBeanInfo extends SimpleBeanInfo
{
	/**
	 *	The bean descriptor for the {@link NdFileRepositoryProperties}
	 */
	private BeanDescriptor beanDescriptor;
	
	/**
	 *	The set of {@link PropertyDescriptor}s corresponding to
	 *	the property set for the file repository.
	 */
	private Vector propertyDescriptors;
	
	/**
	 *	The class to which this bean info belongs.
	 */
	private Class beanClass = (propertiesClassCache == null)? (propertiesClassCache = loadClass("com.quarilix.repository.file.NdFileRepositoryProperties")) : (propertiesClassCache);
	
	/**
	 *	The GUI customizer class for the NdFileRepositoryPropertiesBeanInfo
	 */
	private Class customizerClass = null;
	
	/**
	 *	Constructor
	 */
	public NdFileRepositoryPropertiesBeanInfo() throws IntrospectionException
	{
		// Look up the customizer
		try
		{	
			// The customizer is optional. When its class is not on the class path, the descriptor
			// is built without one.
			customizerClass = Class.forName("com.quarilix.devtools.iwb.NdDevFileRepositoryBeanCustomizer");
		}
		catch (ClassNotFoundException cnf)
		{
			// Ignore, just do not use the customizer
		}
		
		if (customizerClass != null)
			beanDescriptor = new BeanDescriptor(beanClass, customizerClass);
		else
			beanDescriptor = new BeanDescriptor(beanClass);
		
		// The programmatic name is fixed; only the display name is localized.
		beanDescriptor.setName("FileRepository");
		beanDescriptor.setDisplayName(NdStrings.get("FileRepositoryDisplayName"));
		
		// Descriptors are added in a fixed order (name, location, user id, password), and
		// getPropertyDescriptors returns them in that order.
		propertyDescriptors = new Vector(4);
		
		// Create a factory and use it to create bean properties for each property
		NdRepositoryPropertyDescriptorFactory factory = new NdRepositoryPropertyDescriptorFactory();
		
		propertyDescriptors.addElement(factory.newPropertyDescriptor("com.quarilix.repository.base.repositoryname", beanClass, "getRepositoryName", "setRepositoryName", NdStrings.get("FileRepositoryNameFieldLabel")));
		propertyDescriptors.addElement(factory.newPropertyDescriptor("com.quarilix.repository.file.baselocation", beanClass, "getRepositoryLocation", "setRepositoryLocation", NdStrings.get("FileRepositoryLocationLabel")));
		propertyDescriptors.addElement(factory.newPropertyDescriptor("file.repository.user.id", beanClass, "getUserId", "setUserId", NdStrings.get("FileRepositoryUserIdFieldLabel"), false, true));
		propertyDescriptors.addElement(factory.newPropertyDescriptor("file.repository.user.password", beanClass, "getPassword", "setPassword", NdStrings.get("FileRepositoryPasswordFieldLabel"), true));
	}
	
	public BeanDescriptor getBeanDescriptor()
	{
		return beanDescriptor;
	}
	
	public Image getIcon(int iconKind)
	{
		// No icon is supplied for any icon kind.
		return null;
	}
	
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		// A new array is built on each call, so callers cannot change the stored list.
		PropertyDescriptor[] descriptors = new PropertyDescriptor[propertyDescriptors.size()];
		propertyDescriptors.copyInto(descriptors);
		
		return descriptors;
	}
	
  /**
   * Shared by all instances; filled by the first instance and reused after that.
   */
  static Class propertiesClassCache;
  static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class becomes NoClassDefFoundError, an Error, so callers that catch only
			// Exception do not catch it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
