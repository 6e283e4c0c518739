package com.quarilix.proxy;

/**
 * A proxy made by an {@link NdProxyFactory} for an object: it has the types registered for the
 * object's class and hands calls on to the object.
 */
public interface NdDynamicProxy
{
    /**
     * Returns the object the proxy stands for.
     */
    Object getRemoteObject();
}
