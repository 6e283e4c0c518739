/*
 * Pairs a proxy factory with the unwrapping of proxies. ProxyFactory's handlers call unmarshal on
 * every argument, and on the argument to equals, before the call reaches the object behind the
 * proxy.
 */
package com.quarilix.proxy;

/**
 * Turns the values that pass through proxies back into the objects they stand for.
 */
public class NdDynamicMarshaller
{
    private final ProxyFactory proxyFactory;

    public NdDynamicMarshaller(ProxyFactory proxyFactory)
    {
        this.proxyFactory = proxyFactory;
    }

    public ProxyFactory getProxyFactory()
    {
        return proxyFactory;
    }

    /**
     * Returns the object a proxy stands for; any other value as it is.
     */
    public Object unmarshal(Object value)
    {
        return value instanceof NdDynamicProxy ? ((NdDynamicProxy) value).getRemoteObject() : value;
    }
}
