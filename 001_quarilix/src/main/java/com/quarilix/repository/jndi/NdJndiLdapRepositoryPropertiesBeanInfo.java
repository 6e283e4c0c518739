/*
 * Describes NdJndiLdapRepositoryProperties to JavaBeans introspection. The constructor resolves
 * the properties class, keeping it in a static field so later instances reuse it. It then builds a
 * bean descriptor with a localized display name and registers five property descriptors, each
 * pairing a getter and setter with a JNDI-style key and a localized label. The getters afterwards
 * return the prebuilt descriptor and a fresh array of the property list.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryPropertyDescriptorFactory;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * This class assists java properties editors (e.g., Netbeans IDE) to recognize
 * the properties we have in NdJndiLdapRepositoryProperties.
 */
public class NdJndiLdapRepositoryPropertiesBeanInfo extends SimpleBeanInfo {

    /**
     * Shared by all instances; it stays null until the first constructor call fills it.
     */
    private static Class cachedPropertiesClass;

    private BeanDescriptor beanDescriptor;
    private Vector propertyDescriptors;
    private Class beanClass;

    public NdJndiLdapRepositoryPropertiesBeanInfo() throws IntrospectionException {
        // Reuses the cached Class when it is set, otherwise loads it by name and stores it. A
        // missing class surfaces as NoClassDefFoundError from classForName.
        beanClass = cachedPropertiesClass != null ? cachedPropertiesClass :
        	(cachedPropertiesClass = classForName("com.quarilix.repository.jndi.NdJndiLdapRepositoryProperties"));

        beanDescriptor = new BeanDescriptor(beanClass);
        beanDescriptor.setName("LDAPRepository");
        beanDescriptor.setDisplayName(NdStrings.get("LdapRepositoryDisplayName"));

        // The capacity of 5 matches the five descriptors added below. The order of these additions
        // is the order that getPropertyDescriptors returns.
        propertyDescriptors = new Vector(5);
        NdRepositoryPropertyDescriptorFactory fact = new NdRepositoryPropertyDescriptorFactory();
		propertyDescriptors.addElement(fact.newPropertyDescriptor(
			"com.quarilix.repository.base.repositoryname",
			beanClass,
			"getRepositoryName",
			"setRepositoryName",
			NdStrings.get("LDAPRepositoryNameFieldLabel")));
		// The principal and credentials entries use factory overloads that take extra boolean
		// flags, while the other three entries use the plain form.
		propertyDescriptors.addElement(fact.newPropertyDescriptor(
			"java.naming.security.principal",
			beanClass,
			"getUserIDString",
			"setUserIDString",
			NdStrings.get("LDAPPrincipalIDFieldLabel"),
			false,
			true));
		propertyDescriptors.addElement(fact.newPropertyDescriptor(
			"java.naming.security.credentials",
			beanClass,
			"getPassword",
			"setPassword",
			NdStrings.get("LDAPCredentialsFieldLabel"),
			true));
		propertyDescriptors.addElement(fact.newPropertyDescriptor(
			"java.naming.factory.initial",
			beanClass,
			"getInitialFactory",
			"setInitialFactory",
			NdStrings.get("LDAPInitialFactoryFieldLabel")));
		propertyDescriptors.addElement(fact.newPropertyDescriptor(
			"java.naming.provider.url",
			beanClass,
			"getProviderURL",
			"setProviderURL",
			NdStrings.get("LDAPProviderURLFieldLabel")));
    } // end of NdJndiLdapRepositoryPropertiesBeanInfo constructor

    /** Return a BeanDescriptor for the NdJndiLdapRepositoryProperties class.
     */
    public BeanDescriptor getBeanDescriptor() {
        return beanDescriptor;
    }

    /** Return an icon for the NdJndiLdapRepositoryProperties class.
		* Since we have none, we just return null.
     * @param iconKind
     */
    public Image getIcon(int iconKind) {
        return null;
    }

	/** Return a PropertyDescriptor for each property of the NdJndiLdapRepositoryProperties.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
        // A new array is filled on every call, so resizing or replacing its slots leaves this bean
        // info's own list unchanged.
        PropertyDescriptor[] result = new PropertyDescriptor[propertyDescriptors.size()];
        propertyDescriptors.copyInto(result);
        return result;
    }

    static Class classForName(String className) {
        try {
			return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked error, so callers need
            // not catch a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} // end of NdJndiLdapRepositoryPropertiesBeanInfo
