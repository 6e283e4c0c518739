package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;

/**
 *  Interface that defines NdPromFlowDecisionContent content node.  
 */

public interface NdPromFlowDecisionContent
extends NdPromFlowFlowItemContent, NdPromEntityContent
{   
    /**
     *  Get the Decision branches associated with this
     *  Decision.
     *  @return The associated Decision branches.
     */
    
    NdPromFlowDecisionBranchContent[] getFlowDecisionBranchContents();
    
    
	/**
	 *  Get the generic Decision branches associated with this
	 *  Decision.
	 *  @return The associated generic Decision branches.
	 */
	
	NdPromFlowGenericDecisionBranchContent[] getFlowGenericDecisionBranchContents();
    
    
    /**
     *  Insert a decision branch in a flow decision definition.
     *  @param docProps The Decision branch to be inserted.
     *  @param insertAt Index where to insert the Decision branch.
     */
    
    void insertFlowDecisionBranchContentAt( NdPromFlowDecisionBranchContent docProps,
                                                    int insertAt );
    
    
	/**
	 *  Insert a generic decision branch in a flow decision definition.
	 *  @param docProps The Decision branch to be inserted.
	 *  @param insertAt Index where to insert the Decision branch.
	 */
	
	void insertFlowGenericDecisionBranchContentAt( NdPromFlowGenericDecisionBranchContent docProps,
                                                    int insertAt );
    
    
    /**
     *  Remove a decision branch from a flow decision definition.
     *  @param docProps The Decision branch to be removed.
     */
    
    void removeFlowDecisionBranchContent( NdPromFlowDecisionBranchContent docProps );
    
    
	/**
	 *  Remove a generic decision branch from a flow decision definition.
	 *  @param docProps The Decision branch to be removed.
	 */
	
	void removeFlowGenericDecisionBranchContent( NdPromFlowGenericDecisionBranchContent docProps );
    
	/**
	 * Declared so a decision can be copied without knowing its class. The generic branch methods
	 * above take NdPromFlowGenericDecisionBranchContent, which both real branches and
	 * NdPromFlowDecisionBranchContentPlaceholder implement. The non-generic methods handle only
	 * real branches, so a decision may list fewer real branches than generic ones.
	 */
	Object clone();
}
