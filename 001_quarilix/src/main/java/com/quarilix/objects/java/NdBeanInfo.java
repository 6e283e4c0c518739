package com.quarilix.objects.java;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * The bean properties of a class, and the parts of Java class and property names.
 */
public class NdBeanInfo
{
    private final BeanInfo beanInfo;

    private NdBeanInfo(BeanInfo beanInfo)
    {
        this.beanInfo = beanInfo;
    }

    /**
     * The bean information of the class, with the properties it and its superclasses below
     * <code>Object</code> declare (so without <code>class</code>).
     */
    public static NdBeanInfo getBeanInfo(Class beanClass) throws IntrospectionException
    {
        return new NdBeanInfo(Introspector.getBeanInfo(beanClass, Object.class));
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return beanInfo.getPropertyDescriptors();
    }

    /**
     * The name with its first letter in upper case, as in the name of its get method.
     */
    public static String capitalize(String name)
    {
        if (name == null || name.length() == 0)
        {
            return name;
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * The package of a class name, or the empty string for a class of the default package.
     */
    public static String getPackageName(String className)
    {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    /**
     * A class name without its package.
     */
    public static String getShortClassName(String className)
    {
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
