/*
 * Static factory: newThreadLocal builds NdThreadLocal objects, whose constructor is
 * package-private, and getNativeThreadFactory returns the NdNativeThreadFactory made when this
 * class is loaded.
 */
package com.quarilix.system;

/**
 * Makes thread-local variables and threads.
 */
public class NdThreadUtil
{
    private static final NdNativeThreadFactory nativeThreadFactory = new NdNativeThreadFactory();

    /**
     * Returns a new thread-local variable whose value starts as null in each thread.
     */
    public static NdThreadLocal newThreadLocal()
    {
        // A null initializer makes the value start as null in every thread.
        return new NdThreadLocal(null);
    }

    /**
     * Returns a new thread-local variable whose value starts, in each thread, as the value the
     * initializer gives.
     */
    public static NdThreadLocal newThreadLocal(NdThreadLocalInitializer initializer)
    {
        return new NdThreadLocal(initializer);
    }

    public static NdNativeThreadFactory getNativeThreadFactory()
    {
        return nativeThreadFactory;
    }
}
