/*
 * Each call opens a fresh JNDI InitialContext from a private copy of the environment, does one
 * lookup, bind or unbind, and closes the context in a finally block. No connection is held between
 * calls. Any NamingException, whether from opening, the operation or closing, is rethrown as
 * NdNamingException with the original as its cause.
 */
package com.quarilix.proxy;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The names of remote objects in an RMI registry, reached through JNDI with the given
 * environment (<code>java.naming.provider.url</code> such as <code>rmi://host:port</code>,
 * <code>java.naming.factory.initial</code>).
 */
public class NdRmiNamingContext
{
    private final Hashtable environment;

    public NdRmiNamingContext(Hashtable environment)
    {
        // The table is copied, so later changes to the caller's environment do not reach this
        // context.
        this.environment = new Hashtable(environment);
    }

    private Context open() throws NamingException
    {
        return new InitialContext(environment);
    }

    /**
     * Returns the object bound to the name.
     *
     * @throws NdNamingException if the registry cannot be reached or nothing is bound to the name
     */
    public Object lookup(String name) throws NdNamingException
    {
        try
        {
            Context context = open();
            try
            {
                return context.lookup(name);
            }
            finally
            {
                // Closing in finally releases the context even when the operation fails. An
                // exception from close itself is also wrapped below.
                context.close();
            }
        }
        catch (NamingException e)
        {
            throw new NdNamingException(e);
        }
    }

    /**
     * Binds the object to the name.
     *
     * @throws NdNamingException if the registry cannot be reached or the name is bound already
     */
    public void bind(String name, Object object) throws NdNamingException
    {
        try
        {
            Context context = open();
            try
            {
                context.bind(name, object);
            }
            finally
            {
                context.close();
            }
        }
        catch (NamingException e)
        {
            throw new NdNamingException(e);
        }
    }

    /**
     * Removes the name's binding through a fresh context, with failures wrapped as in lookup and
     * bind.
     */
    public void unbind(String name) throws NdNamingException
    {
        try
        {
            Context context = open();
            try
            {
                context.unbind(name);
            }
            finally
            {
                context.close();
            }
        }
        catch (NamingException e)
        {
            throw new NdNamingException(e);
        }
    }
}
