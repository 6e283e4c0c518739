/*
 * Comparison node over two operands that also records, once at construction, whether its first
 * operand's id equals 5. Visitors read that flag through isTimeRange.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlCmpEffectiveExprNode extends NdQueryAstNode
                                      implements NdNqlTraversable
{
    // Data

    private final boolean timeRange;   


    // External Constructors

    NdNqlCmpEffectiveExprNode(NdQueryAstNode e1, NdQueryAstNode e2,
                             NdQuerySourceLocation loc)
    {
        // e1 is dereferenced right after this call, so a null first operand ends in a
        // NullPointerException.
        super(21,e1,e2,loc);
        // set whether value is a time-range 
        timeRange = 
        	(e1.getId() == 5);   
    }
    
    // Public Methods
    
    public boolean isTimeRange() 
    {
        // Returns the final field set in the constructor, so the answer never changes after the
        // node is built.
        return timeRange;    
    }
        
    // Traversal Methods

    public Object acceptPre( NdNqlAstForwardVisitor visitor, Object arg )
    {
        return visitor.visitPre(this,arg);
    }

    public Object acceptPost( NdNqlAstBackwardVisitor visitor, Object arg )
    {
        return visitor.visitPost(this,arg);
    }
 
    
}
