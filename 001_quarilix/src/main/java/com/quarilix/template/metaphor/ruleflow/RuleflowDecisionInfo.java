/*
 * Decision info that keeps the repository decision content it was built from; the parent flow goes
 * to the superclass.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;

public class RuleflowDecisionInfo extends NdFlowDecisionInfo
    implements FlowItemSource
{

    // INSTANCE ATTRIBUTES
    
    private NdPromFlowDecisionContent decisionContent;

    // CONSTRUCTORS
    
    RuleflowDecisionInfo(
        NdPromFlowDecisionContent decisionContent,
        NdFlowInfo parentFlow)
    {
        super(parentFlow);
        
        this.decisionContent = decisionContent;
    }

    // GETTERS
    
    public NdPromFlowDecisionContent getDecisionContent()
    {
        return decisionContent;
    }
    
    public NdPromFlowFlowItemContent getFlowItemContent()
    {
        // The same object as getDecisionContent, returned under the general flow-item type that
        // FlowItemSource requires.
        return decisionContent;
    }    
}
