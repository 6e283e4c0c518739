/*
 * Each call wraps the task in a new NdNativeThread that is not yet started; NdThreadUtil holds a
 * shared factory.
 */
package com.quarilix.system;

/**
 * Makes threads of the platform.
 */
public class NdNativeThreadFactory
{
    NdNativeThreadFactory()
    {
    }

    public NdNativeThread newNativeThread(Runnable task)
    {
        return new NdNativeThread(task);
    }
}
