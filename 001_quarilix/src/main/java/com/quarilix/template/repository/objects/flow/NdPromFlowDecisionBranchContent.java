package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;

/**
 *  Interface that defines NdPromFlowDecisionBranchContent content node. 
 */

public interface NdPromFlowDecisionBranchContent
extends NdPromFlowGenericDecisionBranchContent, NdPromEntityContent, Cloneable
{    
    /**
     *  Name of the field used to associate the DecisionBranch element related to the
     *  Test property.
     */
    
    String FIELD_TEST_SRL_EXPRESSION = "test";
    
    
    /**
     *  Name of the field used to associate the DecisionBranch element related to the
     *  Ruleflow property.
     */
    
    String FIELD_FLOW = "ruleflow";
    
    
    /**
     *  Get the Test nested within this Decision Branch
     *  element.
     *  @return Test element.
     */
    
    NdPromFlowTestTextContent getFlowTestContent();
    
    
    /**
     *  Get the Ruleflow nested within this Decision Branch
     *  element.
     *  @return Ruleflow element.
     */
    
    NdPromFlowFlowContent getFlowFlowContent();
    
    
    /**
     *  Setup the Decision Branch's Test element.
     *  @param flowTestContent Value of the Test.
     */
    
    void setFlowTestContent( NdPromFlowTestTextContent flowTestContent );
    
    
    /**
     *  Setup the Decision Branch's Ruleflow element.
     *  @param flowFlowContent Value of the Ruleflow.
     */
    
    void setFlowFlowContent( NdPromFlowFlowContent flowFlowContent );
    
    /**
     * Declared here so a branch can be copied through the interface. The shown implementation
     * clears its cached test and flow wrappers in the copy, so the copy rebuilds them from its own
     * containers when first read.
     */
    Object clone();
}
