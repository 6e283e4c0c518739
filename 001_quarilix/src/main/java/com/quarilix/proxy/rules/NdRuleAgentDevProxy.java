/*
 * NdRuleAgentDevProxyLocal implements it for an agent in this program's own class loader.
 */
package com.quarilix.proxy.rules;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdResourceException;

import java.lang.reflect.InvocationTargetException;

/**
 * Drives a rule agent while a project is developed: load the project, compile it, end the
 * agent. The agent may live in another class loader, so it is driven by reflection; the
 * exceptions of that reflection are declared as they are.
 */
public interface NdRuleAgentDevProxy
{
    void loadProject() throws NdResourceException, ClassNotFoundException, NoSuchMethodException,
        InstantiationException, IllegalAccessException, InvocationTargetException;

    /**
     * Unlike loadProject, compile may also fail with NdCompilationException.
     */
    void compile() throws NdResourceException, NdCompilationException, ClassNotFoundException,
        NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException;

    /**
     * Declares no checked exceptions, so callers need not handle any failure when ending the
     * agent.
     */
    void terminate();
}
