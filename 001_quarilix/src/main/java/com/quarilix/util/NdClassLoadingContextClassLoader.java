/*
 * Adapts a class loading context to the ClassLoader API so that code needing a loader, such as a
 * URLClassLoader parent, reaches the context.
 */
package com.quarilix.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A class loader that loads its classes and resources through a class loading context, so that
 * code that wants a <code>ClassLoader</code> can use a context.
 */
public class NdClassLoadingContextClassLoader extends ClassLoader
{
    private final NdClassLoadingContext context;

    protected NdClassLoadingContextClassLoader(NdClassLoadingContext context)
    {
        // A null parent means the bootstrap loader is asked first. Only what it cannot find
        // reaches findClass or findResource, and from there the context.
        super(null);
        this.context = context;
    }

    public static NdClassLoadingContextClassLoader createInstance(NdClassLoadingContext context)
    {
        return new NdClassLoadingContextClassLoader(context);
    }

    protected Class findClass(String name) throws ClassNotFoundException
    {
        return context.classForName(name);
    }

    protected URL findResource(String name)
    {
        return context.getResource(name);
    }

    public InputStream getResourceAsStream(String name)
    {
        // The context is asked for the stream first. When it has none, getResource (bootstrap
        // loader, then the context's URL) is tried, and an open failure gives null.
        InputStream stream = context.getResourceAsStream(name);
        if (stream == null)
        {
            URL url = getResource(name);
            try
            {
                return url == null ? null : url.openStream();
            }
            catch (IOException e)
            {
                return null;
            }
        }
        return stream;
    }
}
