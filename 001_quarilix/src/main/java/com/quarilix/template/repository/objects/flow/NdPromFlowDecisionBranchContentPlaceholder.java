package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.repository.objects.NdPromAbstractContentPlaceholder;

/**
 *  Implementation of NdPromFlowDecisionBranchContentImpl content placeholder object interface.
 *  This class is used to wrap placeholders for NdPromFlowDecisionBranchContentImpl content.
 */

public class NdPromFlowDecisionBranchContentPlaceholder
extends NdPromAbstractContentPlaceholder
implements NdPromFlowGenericDecisionBranchContent
{    
    /**
     * Null until package code calls setContainingFlowDecisionContent. A freshly built placeholder
     * has no decision.
     */
    private NdPromFlowDecisionContent containingFlowDecisionContent;
    
    
    public NdPromFlowDecisionBranchContentPlaceholder( String placeholderString, boolean async )
    {
        super( placeholderString, async );
    }
    
    
    /**
     *  Construct NdPromFlowDecisionBranchContentPlaceholder given a placeholder.
     *  @param placeholder Placeholder to wrap with this object.
     */
    
    public NdPromFlowDecisionBranchContentPlaceholder( final NdPlaceholder placeholder )
    {
        super( placeholder );
    }
    
    
    /**
     * Package-private, so only flow classes can attach a placeholder to a decision.
     */
    void setContainingFlowDecisionContent( NdPromFlowDecisionContent containingFlowDecisionContent )
    {
        this.containingFlowDecisionContent = containingFlowDecisionContent;
    }
    
    
    /**
     * May return null when the placeholder was never attached to a decision.
     */
    public NdPromFlowDecisionContent getContainingFlowDecisionContent()
    {
        return this.containingFlowDecisionContent;
    }
}
