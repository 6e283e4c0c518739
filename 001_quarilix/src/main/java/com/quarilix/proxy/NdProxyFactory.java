/*
 * Declares the registration calls and the proxy-making call that ProxyFactory implements over a
 * table of class-to-type pairs.
 */
package com.quarilix.proxy;

/**
 * Makes proxies of objects (see {@link NdDynamicProxy}) from pairs of a class and the type its
 * proxies have.
 */
public interface NdProxyFactory
{
    /**
     * Returns a proxy of the object. The proxy has the type registered for the object's class
     * (or nearest registered superclass); values its methods return are proxied the same way,
     * and proxies passed to them are unmarshalled first.
     */
    NdDynamicProxy createProxy(Object object, NdDynamicMarshaller marshaller);

    /**
     * In ProxyFactory this checks only the exact class given, while createProxy also tries
     * superclasses.
     */
    boolean hasProxyClass(Class objectClass);

    /**
     * Registers the type that proxies of objects of the class have.
     */
    void registerProxyClass(Class objectClass, Class proxyType);
}
