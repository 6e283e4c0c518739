/*
 * Implements a class loading context that sends class and resource lookups to one class loader
 * fixed at construction. The constructors pick the thread's context loader, else the given
 * fallback, and finally this class's own loader when the choice is null. A refused read of the
 * context loader also ends on the fallback. Classes are loaded with initialization, so their
 * static initializers run on first load.
 */
package com.quarilix.objects.java2;

import com.quarilix.util.NdClassLoadingContext;

import java.io.InputStream;
import java.net.URL;

/**
 * A class loading context over one class loader: by default the context class loader of the
 * thread that makes it, else the loader of this class.
 */
public class NdDefaultClassLoadingContext implements NdClassLoadingContext
{
    private final ClassLoader classLoader;

    public NdDefaultClassLoadingContext()
    {
        this(Thread.currentThread(), NdDefaultClassLoadingContext.class.getClassLoader());
    }

    public NdDefaultClassLoadingContext(ClassLoader classLoader)
    {
        // classLoader is never null, so the lookups need no null check; this also covers a null
        // fallback passed in through the thread constructor.
        this.classLoader = classLoader != null ? classLoader : NdDefaultClassLoadingContext.class.getClassLoader();
    }

    /**
     * A context over the thread's context class loader, or over the fallback loader when the
     * thread has none or it cannot be read.
     */
    public NdDefaultClassLoadingContext(Thread thread, ClassLoader fallback)
    {
        this(contextClassLoaderOf(thread, fallback));
    }

    private static ClassLoader contextClassLoaderOf(Thread thread, ClassLoader fallback)
    {
        try
        {
            return ClassLoadingSupport.getInstance().getContextClassLoader(thread, fallback);
        }
        catch (NdJava2SupportException e)
        {
            return fallback;
        }
    }

    /**
     * Loads a class through the given context, or through a default context when it is null.
     */
    public static Class classForName(NdClassLoadingContext context, String className) throws ClassNotFoundException
    {
        // A null context builds a new default context on each call, which reads the calling
        // thread's context loader at that moment.
        return (context != null ? context : new NdDefaultClassLoadingContext()).classForName(className);
    }

    public Class classForName(String className) throws ClassNotFoundException
    {
        return Class.forName(className, true, classLoader);
    }

    public URL getResource(String name)
    {
        return classLoader.getResource(name);
    }

    public InputStream getResourceAsStream(String name)
    {
        return classLoader.getResourceAsStream(name);
    }
}
