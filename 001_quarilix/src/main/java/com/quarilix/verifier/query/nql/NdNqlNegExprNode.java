/*
 * Node with a single child expression, which only code in this package can construct, passed to
 * the superclass with the constant 29. It has no fields of its own. acceptPre and acceptPost pass
 * the node to the matching visitor overload.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlNegExprNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    NdNqlNegExprNode
        (NdQueryAstNode  expression,
         NdQuerySourceLocation loc)
    {
        super   (29,
                 expression,
                 loc);
    }

    //
    //  Traversal methods
    //

    public Object acceptPre
        (NdNqlAstForwardVisitor visitor,
         Object param)
    {
        return visitor.visitPre(this, param);
    }

    public Object acceptPost
        (NdNqlAstBackwardVisitor visitor,
         Object param)
    {
        return visitor.visitPost(this, param);
    }
}
