/*
 * Serves the code editor through the generic metaphor HMI server. It creates a new
 * NdCodeEditorHmiServerModel for each call and reports the server model class name and the remote
 * model interface name. Both Class objects are looked up by name on first use and kept in static
 * fields.
 */
package com.quarilix.template.metaphor.code;

import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServer;

import java.io.Serializable;

public class NdCodeEditorServlet extends NdMetaphorHmiServer implements Serializable {

    /**
     * Filled on first use by the getters below and shared by all servlet instances.
     */
    static Class hmiServerModelClass;
    static Class modelClass;
    
    /**
     * The applet class name is not used; each call returns a fresh model.
     */
    protected Object createHmiServerModel(String appletClassName) {
        return new NdCodeEditorHmiServerModel ();
    }

    protected String getHmiServerModelClassName() {
        if (hmiServerModelClass == null)
            hmiServerModelClass = classForName("com.quarilix.template.metaphor.code.NdCodeEditorHmiServerModel");
        return hmiServerModelClass.getName();
    }

    protected String getHmiServerModelRemoteInterfaceName() {
        return getModelInterfaceClass().getName();
    }

    protected Class getModelInterfaceClass() {
        if (modelClass == null)
            modelClass = classForName("com.quarilix.template.metaphor.code.NdCodeEditorModel");
        return modelClass;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers declare
     * nothing and a missing class shows up as an Error carrying the original message.
     */
    static Class classForName (String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
}
