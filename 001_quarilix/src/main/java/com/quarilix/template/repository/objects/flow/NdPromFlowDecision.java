package com.quarilix.template.repository.objects.flow;

/**
 *  Interface that defines NdPromFlowDecision entity node. 
 */

public interface NdPromFlowDecision
extends NdPromFlowFlowItem, FlowElementIndexer
{ 
    /**
     *  Get the Decision branches associated with this
     *  Decision.
     *  @return The associated Decision branches.
     */
    
    NdPromFlowDecisionBranch[] getFlowDecisionBranches();
}
