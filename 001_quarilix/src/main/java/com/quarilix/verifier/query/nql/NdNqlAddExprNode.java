/*
 * Binary expression node that keeps two operand subtrees and a source location. When traversed, it
 * hands itself to a forward or backward visitor and returns whatever that visitor returns.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlAddExprNode extends NdQueryAstNode
                             implements NdNqlTraversable
{

    // External Constructors

    NdNqlAddExprNode(NdQueryAstNode e1, NdQueryAstNode e2, 
                    NdQuerySourceLocation loc)
    {
        // The constructor is package-private, so only code in this package can build the node;
        // both operands and the location go straight to the base class.
        super(25,e1,e2,loc);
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
