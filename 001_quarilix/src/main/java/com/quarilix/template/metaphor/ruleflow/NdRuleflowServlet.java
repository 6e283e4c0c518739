/*
 * Ruleflow variant of the HMI server. It returns a new NdRuleflowHmiServerModel on each call,
 * whatever the session id, and reports that class and the NdRuleflowModel interface by name. Each
 * Class is loaded once and cached in a static field.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServer;

import java.io.Serializable;

public class NdRuleflowServlet extends NdMetaphorHmiServer
        implements Serializable
{

//  CLASS ATTRIBUTES

    static Class hmiServerModelClass;
    static Class ruleflowModelClass;

//  PROTECTED INSTANCE METHODS

    protected Object createHmiServerModel(String sessionId)
    {
        return new NdRuleflowHmiServerModel();
    }

    protected String getHmiServerModelClassName()
    {
        // Loaded on first use and reused afterwards; since the name is fixed, this always returns
        // that class's name.
        Class hmiServerModelClass = NdRuleflowServlet.hmiServerModelClass ==
                null ? (NdRuleflowServlet.hmiServerModelClass = loadClass(
                        "com.quarilix.template.metaphor.ruleflow.NdRuleflowHmiServerModel")) : NdRuleflowServlet.hmiServerModelClass;
        return hmiServerModelClass.getName();
    }

    protected String getHmiServerModelRemoteInterfaceName()
    {
        return getRuleflowModelClass().getName();
    }

    protected Class getRuleflowModelClass()
    {
        return NdRuleflowServlet.ruleflowModelClass == null
                ? (NdRuleflowServlet.ruleflowModelClass = loadClass(
                    "com.quarilix.template.metaphor.ruleflow.NdRuleflowModel"))
                : NdRuleflowServlet.ruleflowModelClass;
    }
    
    // CLASS METHODS

    static Class loadClass(String className)
    {
        try
        {
            // A missing class surfaces as NoClassDefFoundError, an unchecked error, so callers
            // need no throws clause.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
