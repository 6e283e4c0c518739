/*
 * Wires the score model into the generic HMI servlet by naming the server-model class and the
 * model interface. Each call to createHmiServerModel creates a new NdScoreModelHmiServerModel, and
 * its argument is not used.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServer;

import java.io.Serializable;

public class NdScoreModelServlet extends NdMetaphorHmiServer
    implements Serializable
{

    protected Object createHmiServerModel(String s)
    {
        return new NdScoreModelHmiServerModel();
    }

    protected String getHmiServerModelClassName()
    {
        // The Class is loaded once and cached in a static field; a missing class becomes a
        // NoClassDefFoundError.
        return (hmiServerModelClass != null ? hmiServerModelClass : (hmiServerModelClass = loadClass("com.quarilix.template.metaphor.scoremodel.NdScoreModelHmiServerModel"))).getName();
    }

    protected String getHmiServerModelRemoteInterfaceName()
    {
        // Uses the name of the NdScoreModelModel interface.
        return getModelInterface().getName();
    }

    protected Class getModelInterface()
    {
        return modelInterfaceClass != null ? modelInterfaceClass : (modelInterfaceClass = loadClass("com.quarilix.template.metaphor.scoremodel.NdScoreModelModel"));
    }

    static Class hmiServerModelClass;
    static Class modelInterfaceClass;
    
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
