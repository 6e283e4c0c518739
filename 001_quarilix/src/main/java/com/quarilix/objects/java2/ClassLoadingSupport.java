/*
 * Provides one shared instance that reads a thread's context class loader and falls back when
 * there is none. It turns a SecurityException from that read into NdJava2SupportException, so
 * callers handle a single checked type.
 */
package com.quarilix.objects.java2;

/**
 * Class loading services of the Java 2 platform.
 */
public class ClassLoadingSupport
{
    private static final ClassLoadingSupport instance = new ClassLoadingSupport();

    private ClassLoadingSupport()
    {
    }

    public static ClassLoadingSupport getInstance()
    {
        return instance;
    }

    /**
     * The context class loader of the thread, or the given fallback when the thread has none.
     */
    public ClassLoader getContextClassLoader(final Thread thread, final ClassLoader fallback)
        throws NdJava2SupportException
    {
        try
        {
            ClassLoader loader = thread.getContextClassLoader();
            return loader != null ? loader : fallback;
        }
        catch (SecurityException e)
        {
            throw new NdJava2SupportException(e);
        }
    }
}
