/*
 * Node with a left and a right child expression, which only code in this package can build. The
 * children go to the superclass with left before right, together with the constant 31. It stores
 * nothing itself, and traversal forwards this node and the parameter to the visitor.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlOrExprNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    NdNqlOrExprNode
        (NdQueryAstNode  left,
         NdQueryAstNode  right,
         NdQuerySourceLocation loc)
    {
        super   (31,
                 left,
                 right,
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
