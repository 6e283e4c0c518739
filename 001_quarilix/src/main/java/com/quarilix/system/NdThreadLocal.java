/*
 * Wraps a ThreadLocal whose value in each thread starts as what the initializer gives, or null
 * without one; get and set act on the calling thread's value only.
 */
package com.quarilix.system;

/**
 * A variable with a value of its own in each thread. Made by {@link NdThreadUtil#newThreadLocal}.
 */
public class NdThreadLocal
{
    private final ThreadLocal values;

    NdThreadLocal(final NdThreadLocalInitializer initializer)
    {
        values = new ThreadLocal()
        {
            protected Object initialValue()
            {
                // Called in a thread on its first get when no set came before it.
                return initializer == null ? null : initializer.initialValue();
            }
        };
    }

    public Object get()
    {
        return values.get();
    }

    public void set(Object value)
    {
        values.set(value);
    }
}
