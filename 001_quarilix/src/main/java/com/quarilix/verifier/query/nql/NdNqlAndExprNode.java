/*
 * Binary node joining two operand subtrees under one source location. Each accept method passes
 * the node to the visitor's overload for this type and returns that overload's result unchanged.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlAndExprNode extends NdQueryAstNode
                             implements NdNqlTraversable
{
    // External Constructors

    NdNqlAndExprNode(NdQueryAstNode e1, NdQueryAstNode e2,
                    NdQuerySourceLocation loc)
    {
        // Package-private like the other operator nodes; only the leading constant, the two
        // operands and the location reach the base class.
        super(30,e1,e2,loc);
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
