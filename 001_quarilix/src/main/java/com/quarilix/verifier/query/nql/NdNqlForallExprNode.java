/*
 * Quantifier node made of an array of variable nodes and a body. Unlike the exists node it has a
 * single constructor, so a body argument is always passed to the base class.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlForallExprNode extends NdQueryAstNode
                                 implements NdNqlTraversable
{
    // External Constructors

    NdNqlForallExprNode (NdQueryAstNode [] variables,
                         NdQueryAstNode body,
                         NdQuerySourceLocation loc)
    {
        // Package-private; the variables and body are given to the base class unchanged.
        super(33,variables,body,loc);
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
