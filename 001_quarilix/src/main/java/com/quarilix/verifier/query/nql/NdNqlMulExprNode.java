/*
 * Node with two children, an operator node followed by an operand expression, which only code in
 * this package can construct. It keeps no state beyond what the superclass holds. Each traversal
 * method passes this node and the parameter to the visitor and returns the visitor's result.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlMulExprNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    NdNqlMulExprNode
        (NdQueryAstNode  operator,
         NdQueryAstNode  expression,
         NdQuerySourceLocation loc)
    {
        super   (27,
                 operator,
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
