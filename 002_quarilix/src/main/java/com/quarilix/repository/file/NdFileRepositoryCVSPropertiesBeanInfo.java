/*
 * Describes the CVS file-repository properties class to the JavaBeans introspector. The
 * constructor resolves that class, builds a bean descriptor with a localized display name, and
 * fills an ordered list of property descriptors through the repository descriptor factory. The
 * five connection settings come first, then repository name, base location, user id and password
 * with localized labels, and finally three hidden entries for the repository class, bean class and
 * populate flag. Tools read the results through getBeanDescriptor and getPropertyDescriptors.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryPropertyDescriptorFactory;

import java.awt.Image;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class NdFileRepositoryCVSPropertiesBeanInfo extends SimpleBeanInfo
{
	private Class<?> targetClass;
	private java.util.Vector<PropertyDescriptor> propertyDescriptors;
	private java.beans.BeanDescriptor beanDescriptor;

	public NdFileRepositoryCVSPropertiesBeanInfo() throws java.beans.IntrospectionException
	{
		// The resolved class is cached in the shared static field, so only the first instance
		// calls classForName and later instances reuse the cached value. A missing class surfaces
		// as NoClassDefFoundError rather than a checked exception.
		this.targetClass = cvsPropertiesClass != null ? 
				cvsPropertiesClass : 
					(cvsPropertiesClass = classForName("com.quarilix.repository.file.NdFileRepositoryCVSProperties"));

		this.beanDescriptor = new java.beans.BeanDescriptor(this.targetClass);
		this.beanDescriptor.setName("FileRepositoryWithCVS");
		this.beanDescriptor.setDisplayName(NdStrings.lookup("FileRepositoryCVSDisplayName"));

		this.propertyDescriptors = new java.util.Vector<>(10);

		NdRepositoryPropertyDescriptorFactory factory = new NdRepositoryPropertyDescriptorFactory();
		PropertyDescriptor propDesc;

		// Each descriptor's first argument is its property key and its last is a label looked up
		// from localized strings. The getter and setter names refer to methods the properties
		// class declares or inherits.
		propDesc = factory.newPropertyDescriptor("cm.connection.type", targetClass, "getConnectionType", "setConnectionType", 
				NdStrings.lookup("FileRepositoryConnectionTypeFieldLabel"));
		propertyDescriptors.addElement(propDesc);
		propDesc = factory.newPropertyDescriptor("cm.connection.host", targetClass, "getCvsHost", "setCvsHost", 
				NdStrings.lookup("FileRepositoryCvsHostFieldLabel"));
		propertyDescriptors.addElement(propDesc);
		propDesc = factory.newPropertyDescriptor("cm.connection.port", targetClass, "getCvsPort", "setCvsPort", 
				NdStrings.lookup("FileRepositoryCvsPortFieldLabel"));
		propertyDescriptors.addElement(propDesc);
		propDesc = factory.newPropertyDescriptor("cm.connection.path", targetClass, "getCvsPath", "setCvsPath", 
				NdStrings.lookup("FileRepositoryCvsPathFieldLabel"));
		propertyDescriptors.addElement(propDesc);
		propDesc = factory.newPropertyDescriptor("cm.connection.branch", targetClass, "getCvsBranch", "setCvsBranch", 
				NdStrings.lookup("FileRepositoryCvsBranchFieldLabel"));
		propertyDescriptors.addElement(propDesc);
		
		propDesc = factory.newFileRepositoryNamePropertyDescriptor("com.quarilix.repository.base.repositoryname", targetClass, "getRepositoryName", "setRepositoryName", NdStrings.lookup("FileRepositoryNameFieldLabel"));
		propertyDescriptors.addElement(propDesc);
		propDesc = factory.newDirectoryPropertyDescriptor("com.quarilix.repository.file.baselocation", targetClass, "getRepositoryLocation", "setRepositoryLocation", NdStrings.lookup("FileRepositoryLocationLabel"));
		propertyDescriptors.addElement(propDesc);
		propDesc = factory.newPropertyDescriptor("file.repository.user.id", targetClass, "getUserId", "setUserId", NdStrings.lookup("FileRepositoryUserIdFieldLabel"), false, true);
		propertyDescriptors.addElement(propDesc);
		propDesc = factory.newPropertyDescriptor("file.repository.user.password", targetClass, "getPassword", "setPassword", NdStrings.lookup("FileRepositoryPasswordFieldLabel"), true);
		propertyDescriptors.addElement(propDesc);
		propDesc = factory.newPropertyDescriptor("com.quarilix.repository.base.repositoryclass", 
				this.targetClass, "getRepositoryClass", "setRepositoryClass");
		// This entry stays in the descriptor list but is marked hidden, so editors that honour the
		// flag do not show the class names or the populate flag.
		propDesc.setHidden(true);
		this.propertyDescriptors.addElement(propDesc);
		propDesc = factory.newPropertyDescriptor("com.quarilix.repository.base.repositorybeanclass", 
				this.targetClass, "getBeanClass", "setBeanClass");
		propDesc.setHidden(true);
		this.propertyDescriptors.addElement(propDesc);
		// The populate getter is the String-returning isPopulateRepository, so the factory
		// receives an is-prefixed name for a non-boolean property.
		propDesc = factory.newPropertyDescriptor("com.quarilix.repository.file.populate", this.targetClass, "isPopulateRepository", "setPopulateRepository");
		propDesc.setHidden(true);
		this.propertyDescriptors.addElement(propDesc);
		
	}

	@Override
	public java.beans.BeanDescriptor getBeanDescriptor() {

		return this.beanDescriptor;
	}

	@Override
	public Image getIcon(int iconKind) {

		// No icon is supplied for any icon kind.
		return null;
	}

	@Override
	public java.beans.PropertyDescriptor[] getPropertyDescriptors() {

		// Copies the descriptors into a new array on each call, in insertion order, so callers
		// cannot change the stored list. The descriptor objects themselves are shared.
		java.beans.PropertyDescriptor[] rv = new java.beans.PropertyDescriptor[this.propertyDescriptors.size()];
		this.propertyDescriptors.copyInto(rv);

		return rv;
	}

	@SuppressWarnings("unused")
	private Class<?> classRef;

	static Class<?> cvsPropertiesClass;

	/**
	 * Turns ClassNotFoundException into an unchecked NoClassDefFoundError carrying the same
	 * message, so the constructor's conditional assignment needs no try block.
	 */
	static Class<?> classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ce) {
			throw new NoClassDefFoundError(ce.getMessage());
		}
	}

}
