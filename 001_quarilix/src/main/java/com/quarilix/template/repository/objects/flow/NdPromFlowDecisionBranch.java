package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.query.NdPromQueriable;

/**
 *  Interface that defines NdPromFlowDecisionBranch entity node. 
 */

public interface NdPromFlowDecisionBranch
extends NdPromFlowEntityNode, 
        NdPromQueriable, 
        FlowElementIndexer
{   
    /**
     *  Get the Test nested within this Decision Branch
     *  element.
     *  @return Test element.
     */
    
    NdPromFlowTest getFlowTest();
    
    /**
     *  Get the Ruleflow nested within this Decision Branch
     *  element.
     *  @return Ruleflow element.
     */
    
    NdPromFlowFlow getFlowFlow();
    
    /**
     *  Get the Decision element this Decision Branch
     *  is nested within.
     *  @return Decision element.
     */
    
    NdPromFlowDecision getContainingFlowDecision();
}
