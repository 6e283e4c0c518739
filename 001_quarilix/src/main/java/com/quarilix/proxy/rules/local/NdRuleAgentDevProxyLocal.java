/*
 * Holds the agent as a plain Object and reaches it only by reflection. Each interface step calls
 * the agent method of the same name through one helper, which looks up a public no-argument
 * method, invokes it and unwraps the failure. The ClassNotFoundException and
 * InstantiationException that the interface allows are never thrown here.
 */
package com.quarilix.proxy.rules.local;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.proxy.rules.NdRuleAgentDevProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Drives a rule agent of this program's class loader, calling its methods by name.
 */
public class NdRuleAgentDevProxyLocal implements NdRuleAgentDevProxy
{
    private final Object agent;

    private NdRuleAgentDevProxyLocal(Object agent)
    {
        this.agent = agent;
    }

    /**
     * @param agent the rule agent (an <code>NdRuleAgent</code>)
     */
    public static NdRuleAgentDevProxy createProxy(Object agent)
    {
        return new NdRuleAgentDevProxyLocal(agent);
    }

    private void call(String methodName) throws NoSuchMethodException, IllegalAccessException,
        InvocationTargetException, NdResourceException, NdCompilationException
    {
        // getMethod finds only public methods, inherited ones included, on the agent's runtime
        // class. A missing method throws NoSuchMethodException before any call is made.
        Method method = agent.getClass().getMethod(methodName);
        try
        {
            method.invoke(agent);
        }
        catch (InvocationTargetException e)
        {
            // The two project exceptions and unchecked failures are rethrown as themselves. Any
            // other checked exception stays inside the InvocationTargetException.
            Throwable target = e.getTargetException();
            if (target instanceof NdResourceException)
            {
                throw (NdResourceException) target;
            }
            if (target instanceof NdCompilationException)
            {
                throw (NdCompilationException) target;
            }
            if (target instanceof RuntimeException)
            {
                throw (RuntimeException) target;
            }
            if (target instanceof Error)
            {
                throw (Error) target;
            }
            throw e;
        }
    }

    public void loadProject() throws NdResourceException, NoSuchMethodException, IllegalAccessException,
        InvocationTargetException
    {
        try
        {
            call("loadProject");
        }
        catch (NdCompilationException e)
        {
            // loadProject does not declare NdCompilationException, so one raised while loading
            // reaches the caller wrapped in InvocationTargetException.
            throw new InvocationTargetException(e);
        }
    }

    public void compile() throws NdResourceException, NdCompilationException, NoSuchMethodException,
        IllegalAccessException, InvocationTargetException
    {
        call("compile");
    }

    public void terminate()
    {
        try
        {
            // Only Exception is caught, so an Error from the agent still propagates.
            call("terminate");
        }
        catch (Exception e)
        {
            // an agent that cannot be ended is left to the garbage collector
        }
    }
}
