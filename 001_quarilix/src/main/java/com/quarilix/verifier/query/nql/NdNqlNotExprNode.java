/*
 * Node whose only child is one sub-expression, created only by code in this package. It adds no
 * fields. Its two traversal methods hand this node and the caller's parameter to the forward or
 * backward visitor and return what the visitor returns.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlNotExprNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    NdNqlNotExprNode
        (NdQueryAstNode  subExpression,
         NdQuerySourceLocation loc)
    {
        super   (32,
                 subExpression,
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
