/*
 * Describes the JDBC repository properties bean to the JavaBeans introspector. It supplies a fixed
 * bean name, a localized display name, and seven property descriptors built by the shared factory,
 * one for each getter and setter pair on the properties class.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryPropertyDescriptorFactory;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class NdJdbcRepositoryPropertiesBeanInfo extends SimpleBeanInfo {

	private BeanDescriptor beanDescriptor;
	private Vector propertyDescriptors;
	
	private Class beanClass = NdJdbcRepositoryProperties.class;
	
	public NdJdbcRepositoryPropertiesBeanInfo() throws IntrospectionException {
		// The bean descriptor's programmatic name is fixed, while the display name comes from the
		// localized strings.
		beanDescriptor = new BeanDescriptor (beanClass);
		beanDescriptor.setName ("JDBCRepository");
		beanDescriptor.setDisplayName(NdStrings.getString("JdbcRepositoryDisplayName"));
		// Descriptors are appended in display order, and getPropertyDescriptors returns them in
		// that same order.
		propertyDescriptors = new Vector(8);
		
		NdRepositoryPropertyDescriptorFactory factory = new NdRepositoryPropertyDescriptorFactory();
		
        propertyDescriptors.addElement(factory.newPropertyDescriptor("com.quarilix.repository.base.repositoryname", beanClass, "getRepositoryName",
                "setRepositoryName", NdStrings.getString("JDBCRepositoryNameFieldLabel")));
        
        propertyDescriptors.addElement(factory.newPropertyDescriptor("JDBC.driver", beanClass, "getDriver", "setDriver", 
                NdStrings.getString("JDBCDriverFieldLabel")));
        
        propertyDescriptors.addElement(factory.newPropertyDescriptor("JDBC.database.url", beanClass, "getDatabaseURL", 
                "setDatabaseURL", NdStrings.getString("JDBCDatabaseURLFieldLabel")));
        
        // Only the user name and password descriptors pass extra boolean arguments to the factory;
        // the other five use the five-argument form.
        propertyDescriptors.addElement(factory.newPropertyDescriptor("JDBC.username", beanClass, "getUsername", "setUsername", 
                NdStrings.getString("JDBCUsernameFieldLabel"), false, true));
        
        propertyDescriptors.addElement(factory.newPropertyDescriptor("JDBC.password", beanClass, "getPassword", "setPassword", 
                NdStrings.getString("JDBCPasswordFieldLabel"), true));
        
        propertyDescriptors.addElement(factory.newPropertyDescriptor("JDBC.repository.table", beanClass, "getRepositoryTable", "setRepositoryTable", 
        		NdStrings.getString("JDBCRepositoryTableFieldLabel") ));

        propertyDescriptors.addElement(factory.newPropertyDescriptor("JDBC.accessor.class", beanClass, "getAccessorClassName", "setAccessorClassName",
                NdStrings.getString("JDBCAccessorClassFieldLabel") ));
    }

	public BeanDescriptor getBeanDescriptor() {
		return beanDescriptor;
	}

	/**
	 * Returning null tells introspection callers that no icon exists for any kind requested.
	 */
	public Image getIcon(int iconKind) {
		// No icon support.
		return null;
	}
	
	public PropertyDescriptor [] getPropertyDescriptors() {
		// A new array is filled on each call, so callers cannot alter the stored descriptor list
		// through it.
		PropertyDescriptor retVal[] = new PropertyDescriptor[propertyDescriptors.size()];
		propertyDescriptors.copyInto(retVal);
		return retVal;
	}
}
