/*
 * Creates ruleflow models and binds an instantiation element to one.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.engine.NdInstantiationElement;

public class NdRuleflowModelFactory 
{
    
    public static NdRuleflowModel createRuleflowModel()
    {
        return new NdRuleflowInstanceModel();
    }
    
    public static void setRuleflowInstance(
        NdRuleflowModel model,
        NdInstantiationElement instance)
        throws NdRuleflowModelException
    {
        // The cast succeeds only for NdRuleflowInstanceModel or a subclass such as
        // NdRuleflowHmiServerModel; any other model throws ClassCastException.
        NdRuleflowInstanceModel ruleflowInstanceModel = 
            (NdRuleflowInstanceModel) model;
        ruleflowInstanceModel.setMetaphorInstance(instance);
    }
}
