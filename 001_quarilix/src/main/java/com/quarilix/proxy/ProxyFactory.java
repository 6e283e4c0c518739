/*
 * Keeps a table from object classes to proxy types and makes java.lang.reflect.Proxy instances
 * whose handler forwards each call to the wrapped object. Arguments are unwrapped through the
 * marshaller before the call. Results whose class has a registered type are wrapped again, so
 * objects reached through a proxy stay proxied. The table is read at call time, so types
 * registered after a proxy is made still affect what its methods return.
 */
package com.quarilix.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A proxy factory whose subclasses register their pairs of class and proxy type with
 * {@link #registerClasses}. A proxy type that is an interface is the proxy's type; for a type
 * that is a class, the proxy has the interfaces of that class.
 */
public class ProxyFactory implements NdProxyFactory
{
    /**
     * Hashtable synchronizes registration and lookup. Each class maps to one type, and registering
     * a class again replaces its earlier type.
     */
    private final Hashtable proxyTypes = new Hashtable();

    protected ProxyFactory()
    {
    }

    protected void registerClasses(Class objectClass, Class proxyType)
    {
        proxyTypes.put(objectClass, proxyType);
    }

    public boolean hasProxyClass(Class objectClass)
    {
        return proxyTypes.containsKey(objectClass);
    }

    public void registerProxyClass(Class objectClass, Class proxyType)
    {
        registerClasses(objectClass, proxyType);
    }

    private Class findProxyType(Class objectClass)
    {
        // Walks up the superclass chain and takes the first hit. For example, with a type
        // registered only for AbstractList, an ArrayList still finds it. Interfaces of the class
        // are not searched.
        for (Class c = objectClass; c != null; c = c.getSuperclass())
        {
            Class type = (Class) proxyTypes.get(c);
            if (type != null)
            {
                return type;
            }
        }
        return null;
    }

    public NdDynamicProxy createProxy(final Object object, final NdDynamicMarshaller marshaller)
    {
        Set interfaces = new LinkedHashSet();
        // A null object, or one with no registered type, gets a proxy that implements only
        // NdDynamicProxy.
        Class type = object == null ? null : findProxyType(object.getClass());
        if (type != null)
        {
            if (type.isInterface())
            {
                interfaces.add(type);
            }
            else
            {
                for (Class c = type; c != null; c = c.getSuperclass())
                {
                    Class[] classInterfaces = c.getInterfaces();
                    for (int i = 0; i < classInterfaces.length; i++)
                    {
                        // The set keeps only one copy of an interface listed by several classes in
                        // the chain, since Proxy rejects repeated interfaces.
                        interfaces.add(classInterfaces[i]);
                    }
                }
            }
        }
        interfaces.add(NdDynamicProxy.class);
        // Classes of the bootstrap loader report a null loader, so NdDynamicProxy's loader is used
        // in that case.
        ClassLoader loader = object == null || object.getClass().getClassLoader() == null
            ? NdDynamicProxy.class.getClassLoader() : object.getClass().getClassLoader();
        return (NdDynamicProxy) Proxy.newProxyInstance(loader, (Class[]) interfaces.toArray(new Class[interfaces.size()]),
            new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                {
                    if (method.getDeclaringClass() == NdDynamicProxy.class)
                    {
                        return object;
                    }
                    if (method.getDeclaringClass() == Object.class)
                    {
                        if ("equals".equals(method.getName()))
                        {
                            // The argument is unmarshalled, so two proxies of equal objects
                            // compare as equal.
                            return Boolean.valueOf(object == null ? args[0] == null : object.equals(marshaller.unmarshal(args[0])));
                        }
                        if ("hashCode".equals(method.getName()))
                        {
                            return Integer.valueOf(object == null ? 0 : object.hashCode());
                        }
                        // Proxy passes only equals, hashCode and toString from Object to the
                        // handler, so the call left at this point is toString.
                        return String.valueOf(object);
                    }
                    Object[] plainArgs = args == null ? null : new Object[args.length];
                    for (int i = 0; args != null && i < args.length; i++)
                    {
                        plainArgs[i] = marshaller.unmarshal(args[i]);
                    }
                    Object result;
                    try
                    {
                        result = method.invoke(object, plainArgs);
                    }
                    catch (InvocationTargetException e)
                    {
                        // The object's own exception is thrown, not the reflective wrapper.
                        throw e.getTargetException();
                    }
                    // A result is wrapped only when the declared return type is an interface,
                    // since the proxy implements only interfaces and would fail the caller's cast
                    // otherwise. It is also wrapped only when it is not a proxy already.
                    if (result != null && findProxyType(result.getClass()) != null
                        && method.getReturnType().isInterface() && !(result instanceof NdDynamicProxy))
                    {
                        return createProxy(result, marshaller);
                    }
                    return result;
                }
            });
    }
}
