/*
 * Loads a named class through a class loading context, or through a default context when it is
 * null, and can make an instance of it. Loading always initializes the class, which is what lets a
 * JDBC driver class register itself.
 */
package com.quarilix.objects.java6;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;

/**
 * Loads and instantiates classes through a class loading context, for example JDBC drivers,
 * which register themselves with the driver manager when their class is initialized.
 */
public class ClassLoadingSupport
{
    private ClassLoadingSupport()
    {
    }

    /**
     * Loads and initializes the class through the context, or through a default context when it
     * is null.
     */
    public static Class loadClass(NdClassLoadingContext context, String className) throws ClassNotFoundException
    {
        return NdDefaultClassLoadingContext.classForName(context, className);
    }

    /**
     * A new instance of the class, made with its no-argument constructor.
     */
    public static Object newInstance(NdClassLoadingContext context, String className)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        // Class.newInstance needs an accessible no-argument constructor; failures to find, make or
        // access the instance come out as the declared exceptions.
        return loadClass(context, className).newInstance();
    }
}
