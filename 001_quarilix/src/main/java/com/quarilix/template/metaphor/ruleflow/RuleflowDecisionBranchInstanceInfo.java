/*
 * Branch info whose parent decision goes to the superclass. It keeps the repository branch content
 * it was built from and returns it unchanged.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContent;

public class RuleflowDecisionBranchInstanceInfo extends NdFlowDecisionBranchInstanceInfo
{

    // INSTANCE ATTRIBUTES
    
    private NdPromFlowDecisionBranchContent branchContent;
    
    // CONSTRUCTORS

    public RuleflowDecisionBranchInstanceInfo(
            NdPromFlowDecisionBranchContent branchContent,
            NdFlowDecisionInfo parentDecision)
    {
        super(parentDecision);
        this.branchContent = branchContent;
    }
    
    // GETTERS
    
    public NdPromFlowDecisionBranchContent getBranchContent()
    {
        return branchContent;
    }
}
