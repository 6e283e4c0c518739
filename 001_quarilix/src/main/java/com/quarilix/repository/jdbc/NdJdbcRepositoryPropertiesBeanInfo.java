/*
 * Describes the JDBC repository properties bean to JavaBeans introspection. The constructor builds
 * a bean descriptor named "JDBCRepository" and seven property descriptors through the repository
 * descriptor factory. Each descriptor pairs a property key with getter and setter names on
 * NdJdbcRepositoryProperties and a localized label. The bean class is looked up once by reflection
 * and cached in a static field that every instance shares.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryPropertyDescriptorFactory;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * BeanInfo for JDBC repository properties.
 *
 * @see NdJdbcRepositoryProperties
 *
 */

public class NdJdbcRepositoryPropertiesBeanInfo extends SimpleBeanInfo {

	/**
	 * Constructs the BeanInfo and its property descriptors.
	 */
	public NdJdbcRepositoryPropertiesBeanInfo() throws IntrospectionException {
		// beanClass is already set here because instance field initializers run before the
		// constructor body.
		beanDescriptor = new BeanDescriptor(beanClass);
		beanDescriptor.setName("JDBCRepository");
		beanDescriptor.setDisplayName(NdStrings.getString("JdbcRepositoryDisplayName"));
		// Initial capacity 8 leaves room for the seven descriptors added below.
		propertyDescriptors = new Vector(8);
		NdRepositoryPropertyDescriptorFactory factory = new NdRepositoryPropertyDescriptorFactory();
		propertyDescriptors.addElement(
			factory.newPropertyDescriptor(
				"com.quarilix.repository.base.repositoryname",beanClass,"getRepositoryName","setRepositoryName"
				,NdStrings.getString("JDBCRepositoryNameFieldLabel")
				)
			);
		propertyDescriptors.addElement(
			factory.newPropertyDescriptor(
				"JDBC.driver",beanClass,"getDriver","setDriver"
				,NdStrings.getString("JDBCDriverFieldLabel")
				)
			);
		propertyDescriptors.addElement(
			factory.newPropertyDescriptor(
				"JDBC.database.url",beanClass,"getDatabaseURL","setDatabaseURL"
				,NdStrings.getString("JDBCDatabaseURLFieldLabel")
				)
			);
		propertyDescriptors.addElement(
			factory.newPropertyDescriptor(
				"JDBC.username",beanClass,"getUsername","setUsername"
				,NdStrings.getString("JDBCUsernameFieldLabel"),false,true
				)
			);
		propertyDescriptors.addElement(
			factory.newPropertyDescriptor(
				"JDBC.password",beanClass,"getPassword","setPassword"
				,NdStrings.getString("JDBCPasswordFieldLabel"),true
				)
			);
		propertyDescriptors.addElement(
			factory.newPropertyDescriptor(
				"JDBC.repository.table",beanClass,"getRepositoryTable","setRepositoryTable"
				,NdStrings.getString("JDBCRepositoryTableFieldLabel")
				)
			);
		propertyDescriptors.addElement(
			factory.newPropertyDescriptor(
				"JDBC.accessor.class",beanClass,"getAccessorClassName","setAccessorClassName"
				,NdStrings.getString("JDBCAccessorClassFieldLabel")
				)
			);
    }

	/**
	 * Returns BeanDescriptor for JDBC repository properties bean.
	 */
	public BeanDescriptor getBeanDescriptor() {
		return beanDescriptor;
	}

	/**
	 * Returns icon for JDBC repository properties, if any.
	 */
	public Image getIcon(int iconKind) {
		// Null tells introspection that no icon is available for any icon kind.
		return null;
	}

	/**
	 * Returns array of property descriptors for JDBC repository properties.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// A fresh array is filled on each call, so callers cannot change the stored descriptor
		// list.
		PropertyDescriptor[] list = new PropertyDescriptor[propertyDescriptors.size()];
		propertyDescriptors.copyInto(list);
		return list;
	}

	/**
	 * Invokes Class.forName().
	 */
    static Class classForName(String name) {
		try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // The checked exception becomes an Error so this helper can be called from a field
            // initializer.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

//
// Private fields
//

	private BeanDescriptor beanDescriptor;
	private Vector propertyDescriptors;

    /**
     * Only the first instance calls Class.forName; later instances reuse the cached static class.
     */
    private Class beanClass =
      (
      	jdbcRepositoryPropertiesClass != null
      ) ? jdbcRepositoryPropertiesClass
        : (
            jdbcRepositoryPropertiesClass = classForName("com.quarilix.repository.jdbc.NdJdbcRepositoryProperties")
          );

    static Class jdbcRepositoryPropertiesClass;

}
