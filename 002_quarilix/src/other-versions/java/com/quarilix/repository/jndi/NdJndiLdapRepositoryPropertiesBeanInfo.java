/*
 * Describes the editable properties of the LDAP repository properties bean for JavaBeans
 * introspection. The constructor builds a bean descriptor named LDAPRepository with a localized
 * display name, and five property descriptors. NdRepositoryPropertyDescriptorFactory creates each
 * descriptor from a key, the getter and setter names and a label from NdStrings. getBeanDescriptor
 * and getPropertyDescriptors return what the constructor built.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryPropertyDescriptorFactory;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

import javax.naming.Context;

/**
 * Bean info describing the editable properties of
 * {@link NdJndiLdapRepositoryProperties}.
 */
public class NdJndiLdapRepositoryPropertiesBeanInfo extends SimpleBeanInfo {
	private BeanDescriptor		beanDescriptor;
	private Vector				propertyDescriptors;
	/**
	 * The properties class is loaded once and cached in the static field; later instances reuse
	 * it, and a missing class raises NoClassDefFoundError.
	 */
	private Class beanClass = cachedPropertiesClass != null ? cachedPropertiesClass : (cachedPropertiesClass = loadClass("com.quarilix.repository.jndi.NdJndiLdapRepositoryProperties"));
	static Class cachedPropertiesClass;

	public NdJndiLdapRepositoryPropertiesBeanInfo() throws IntrospectionException {
		super();
		beanDescriptor = new BeanDescriptor(beanClass);
		beanDescriptor.setName("LDAPRepository");
		beanDescriptor.setDisplayName(NdStrings.getString("LdapRepositoryDisplayName"));
		propertyDescriptors = new Vector(5);
		NdRepositoryPropertyDescriptorFactory propDescriptorFactory = new NdRepositoryPropertyDescriptorFactory();
		propertyDescriptors.addElement(propDescriptorFactory.newPropertyDescriptor("com.quarilix.repository.base.repositoryname", beanClass, "getRepositoryName", "setRepositoryName", NdStrings.getString("LDAPRepositoryNameFieldLabel")));
		// Apart from the repository name, the keys are JNDI Context environment property names;
		// e.g. the user ID is keyed by Context.SECURITY_PRINCIPAL.
		propertyDescriptors.addElement(propDescriptorFactory.newPropertyDescriptor(Context.SECURITY_PRINCIPAL, beanClass, "getUserIDString", "setUserIDString", NdStrings.getString("LDAPPrincipalIDFieldLabel"),false, true));
		propertyDescriptors.addElement(propDescriptorFactory.newPropertyDescriptor(Context.SECURITY_CREDENTIALS, beanClass, "getPassword", "setPassword", NdStrings.getString("LDAPCredentialsFieldLabel"), true));
		propertyDescriptors.addElement(propDescriptorFactory.newPropertyDescriptor(Context.INITIAL_CONTEXT_FACTORY, beanClass, "getInitialFactory", "setInitialFactory", NdStrings.getString("LDAPInitialFactoryFieldLabel")));
		propertyDescriptors.addElement(propDescriptorFactory.newPropertyDescriptor(Context.PROVIDER_URL, beanClass, "getProviderURL", "setProviderURL", NdStrings.getString("LDAPProviderURLFieldLabel")));
	}

	public BeanDescriptor getBeanDescriptor() {
		return beanDescriptor;
	}

	public Image getIcon(int type) {
		return null;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		// A new array is filled on each call, in the order the constructor added the descriptors,
		// so a caller that changes it does not alter the stored Vector.
		PropertyDescriptor propertyDescriptorArray[] = new PropertyDescriptor[propertyDescriptors.size()];
		propertyDescriptors.copyInto(propertyDescriptorArray);
		return propertyDescriptorArray;
	}

	static Class loadClass(String className) {
		Class cl = null;
		try {
			cl = Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
		return cl;
	}
}
