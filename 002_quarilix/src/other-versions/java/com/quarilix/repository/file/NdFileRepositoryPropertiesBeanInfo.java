/*
 * Describes the file repository properties class to the JavaBeans introspector: a bean descriptor
 * named FileRepository with a display name looked up through NdStrings, and four property
 * descriptors for repository name, location, user id and password. The constructor builds
 * everything once, and getPropertyDescriptors hands out a fresh array copy on each call. The
 * properties class is resolved by name and cached in a static field shared by all instances.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryPropertyDescriptorFactory;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class NdFileRepositoryPropertiesBeanInfo extends SimpleBeanInfo {

	private BeanDescriptor beanDescriptor;

	private Vector propertyDescriptors;

	/**
	 * The first instance constructed fills the static cache if it is still null; a missing class
	 * throws NoClassDefFoundError from this initializer, which fails construction.
	 */
	private Class propertiesClass = propertiesClassCache == null ? (propertiesClassCache = classForNameOrFail("com.quarilix.repository.file.NdFileRepositoryProperties"))
			: propertiesClassCache;

	private Class customizerClass;

	static Class propertiesClassCache;

	public NdFileRepositoryPropertiesBeanInfo() throws IntrospectionException {

		try {
			// Loading the customizer by name lets this class work when that tool class is absent;
			// in that case the descriptor has no customizer.
			customizerClass = Class
					.forName("com.quarilix.devtools.iwb.NdDevFileRepositoryBeanCustomizer");
		} catch (ClassNotFoundException e) {
			// the customizer is optional
		}
		if (customizerClass != null) {
			beanDescriptor = new BeanDescriptor(propertiesClass,
					customizerClass);
		} else {
			beanDescriptor = new BeanDescriptor(propertiesClass);
		}
		beanDescriptor.setName("FileRepository");
		beanDescriptor.setDisplayName(NdStrings
				.lookup("FileRepositoryDisplayName")); //$NON-NLS-1$
		int fourPropertyDescriptors = 4;
		propertyDescriptors = new Vector(fourPropertyDescriptors);

		NdRepositoryPropertyDescriptorFactory factory = new NdRepositoryPropertyDescriptorFactory();

		propertyDescriptors.addElement(factory.newPropertyDescriptor(
				"com.quarilix.repository.base.repositoryname",
				propertiesClass, "getRepositoryName", "setRepositoryName",
				NdStrings.lookup("FileRepositoryNameFieldLabel")));
		propertyDescriptors.addElement(factory.newPropertyDescriptor(
				"com.quarilix.repository.file.baselocation", propertiesClass,
				"getRepositoryLocation", "setRepositoryLocation",
				NdStrings.lookup("FileRepositoryLocationLabel")));
		propertyDescriptors.addElement(factory.newPropertyDescriptor(
				"file.repository.user.id", propertiesClass, "getUserId",
				"setUserId", NdStrings.lookup("FileRepositoryUserIdFieldLabel"),
				false, true));
		propertyDescriptors.addElement(factory.newPropertyDescriptor(
				"file.repository.user.password", propertiesClass,
				"getPassword", "setPassword",
				NdStrings.lookup("FileRepositoryPasswordFieldLabel"), true));
	}

	public BeanDescriptor getBeanDescriptor() {
		return beanDescriptor;
	}

	public java.awt.Image getIcon(int iconKind) {
		// No icon is provided for any icon kind.
		return null;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		// Copying into a new array keeps callers from altering the stored Vector of descriptors.
		PropertyDescriptor[] propertyDescriptorArray = new PropertyDescriptor[propertyDescriptors
				.size()];
		propertyDescriptors.copyInto(propertyDescriptorArray);
		return propertyDescriptorArray;
	}

	/**
	 * Loads the class with the given name.
	 * 
	 * @param className
	 *            The name of the class to fetch.
	 * @return The class corresponding to the given name.
	 * @exception NoClassDefFoundError
	 *                This exception is thrown if Class.forName throws a
	 *                ClassNotFoundException.
	 */
	static Class classForNameOrFail(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turning the checked exception into an Error lets the field initializer call this
			// without the constructor declaring ClassNotFoundException.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
