/*
 * A callback asked, once per thread, for the first value of an NdThreadLocal.
 */
package com.quarilix.system;

/**
 * Gives the first value of a thread-local variable in each thread.
 */
public interface NdThreadLocalInitializer
{
    Object initialValue();
}
