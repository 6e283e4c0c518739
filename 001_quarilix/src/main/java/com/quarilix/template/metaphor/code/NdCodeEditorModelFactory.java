/*
 * Creates code editor models, typed as the NdCodeEditorModel interface, and loads template
 * instances into them. setCodeMetaphorInstance casts to NdCodeEditorInstanceModel, so it works
 * only with models of that class, such as those createCodeMetaphorModel returns.
 */
package com.quarilix.template.metaphor.code;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;

/**
 * Creates instances of metaphor models.
 *
 */
public class NdCodeEditorModelFactory {
    
    public static NdCodeEditorModel createCodeMetaphorModel () {
        return new NdCodeEditorInstanceModel ();
    }

    public static void setCodeMetaphorInstance (NdCodeEditorModel model, NdInstantiationElement instance)
        throws NdMetaphorModelException, NdMetaphorWarningException 
    {
        ((NdCodeEditorInstanceModel)model).setMetaphorInstance(instance);
    }

}
