/*
 * Builds JavaBeans PropertyDescriptors tagged with named flag values, and reads those flags back.
 * The richer overloads each call a shorter one and then set one more flag, so every descriptor
 * with a display name passes through the five-argument builder. Each build also stamps a display
 * index from a per-factory counter, which records creation order. The static readers accept
 * descriptors from anywhere and fall back to -1 or false when a value is absent or of another
 * type.
 */
package com.quarilix.repository.base;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class NdRepositoryPropertyDescriptorFactory {
        
    /**
     * Builds through the password overload and then adds the username flag, so the result carries
     * a display name, an index, a password flag and a username flag.
     */
    public PropertyDescriptor newPropertyDescriptor(String property, Class beanClass, String readMethod, String writeMethod, String displayName, boolean isPassword, boolean isUsername) throws IntrospectionException {
        PropertyDescriptor propertyDescriptor = newPropertyDescriptor(property, beanClass, readMethod, writeMethod, displayName, isPassword);
        propertyDescriptor.setValue(USERNAME_KEY, Boolean.valueOf(isUsername));
        return propertyDescriptor;
    }

    public PropertyDescriptor newPropertyDescriptor(String property, Class beanClass, String readMethod, String writeMethod, String displayName, boolean isPassword) throws IntrospectionException {
        PropertyDescriptor propertyDescriptor = newPropertyDescriptor(property, beanClass, readMethod, writeMethod, displayName);
        propertyDescriptor.setValue(PASSWORD_KEY, Boolean.valueOf(isPassword));
        return propertyDescriptor;
    }

        
    /**
     * Builds a visible descriptor: it sets the display name and takes the next display index. For
     * example, the third descriptor built by one factory gets index 2.
     */
    public PropertyDescriptor newPropertyDescriptor(String property, Class beanClass, String readMethod, String writeMethod, String displayName) throws IntrospectionException {
        PropertyDescriptor propertyDescriptor = new PropertyDescriptor(property, beanClass, readMethod, writeMethod);
        propertyDescriptor.setDisplayName(displayName);
        // The post-increment hands out 0, 1, 2 in build order, counted per factory instance, so
        // two factories both start at 0.
        propertyDescriptor.setValue(DISPLAY_INDEX_KEY, Integer.valueOf(displayIndexCounter++));
        return propertyDescriptor;
    }

    /**
     * Without a display name the descriptor is marked hidden, yet it still uses up a display
     * index.
     */
    public PropertyDescriptor newPropertyDescriptor(String property, Class beanClass, String readMethod, String writeMethod) throws IntrospectionException {
        PropertyDescriptor propertyDescriptor = new PropertyDescriptor(property, beanClass, readMethod, writeMethod);
        propertyDescriptor.setHidden(true);
        propertyDescriptor.setValue(DISPLAY_INDEX_KEY, Integer.valueOf(displayIndexCounter++));
        return propertyDescriptor;
    }

    /**
     * Same as the display-name builder, plus the directory flag set to true.
     */
    public PropertyDescriptor newDirectoryPropertyDescriptor(String property, Class beanClass, String readMethod, String writeMethod, String displayName) throws IntrospectionException {
        PropertyDescriptor propertyDescriptor = newPropertyDescriptor(property, beanClass, readMethod, writeMethod, displayName);
        propertyDescriptor.setValue(DIRECTORY_KEY, Boolean.valueOf(true));
        return propertyDescriptor;
    }
    
    /**
     * Same as the display-name builder, plus the file repository name flag set to true.
     */
    public PropertyDescriptor newFileRepositoryNamePropertyDescriptor(String property, Class beanClass, String readMethod, String writeMethod, String displayName) throws IntrospectionException {
        PropertyDescriptor propertyDescriptor = newPropertyDescriptor(property, beanClass, readMethod, writeMethod, displayName);
        propertyDescriptor.setValue(FILE_REPOSITORY_NAME_KEY, Boolean.valueOf(true));
        return propertyDescriptor;
    }
    
    /**
     * Returns the stored display index, or -1 when there is none, for example for a descriptor not
     * built by this factory.
     */
    public static int getIndex(PropertyDescriptor propertyDescriptor) {
        Object value = propertyDescriptor.getValue(DISPLAY_INDEX_KEY);
        if (value != null && value instanceof Integer)
            return ((Integer)value).intValue();
        else
            return -1;
    }
    
    /**
     * A missing or non-Boolean value reads as false, so descriptors built without the password
     * flag count as non-password.
     */
    public static boolean isPassword(PropertyDescriptor propertyDescriptor) {
        Object value = propertyDescriptor.getValue(PASSWORD_KEY);
        if (value != null && value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        else
            return false;
    }

    public static boolean isUsername(PropertyDescriptor propertyDescriptor) {
        Object value = propertyDescriptor.getValue(USERNAME_KEY);
        if (value != null && value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        else
            return false;
    }

    /**
     * There is no separate null test here, because instanceof already yields false for null.
     */
    public static boolean isDirectory(PropertyDescriptor propertyDescriptor) {
        Object value = propertyDescriptor.getValue(DIRECTORY_KEY);
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        else
            return false;
    }

    public static boolean isFileRepositoryName(PropertyDescriptor propertyDescriptor) {
        Object value = propertyDescriptor.getValue(FILE_REPOSITORY_NAME_KEY);
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        else
            return false;
    }
    
    /**
     * Attribute names under which the flags and the index are stored; builders and readers must
     * use the same keys.
     */
    private static final String USERNAME_KEY = "isUsername";
    private static final String PASSWORD_KEY = "isPassword";
    private static final String DIRECTORY_KEY = "isDirectory";
    private static final String FILE_REPOSITORY_NAME_KEY = "isFileRepositoryName";
    private static final String DISPLAY_INDEX_KEY = "displayIndex";
    /**
     * Next display index to hand out; every build method advances it and nothing resets it.
     */
    private int displayIndexCounter = 0;
}
