/*
 * Node whose one child is an identifier node, built only by code in this package. getIdentifier
 * reads that child back and returns its text.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlPrimaryExprNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    NdNqlPrimaryExprNode
        (NdQueryAstNode        name,
         NdQuerySourceLocation loc)
    {
        super   (18,
                 name,
                 loc);
    }

    /**
     * Get the identifier
     */
    public String getIdentifier()
    {
        // Casts element 0 to NdNqlIdentifierNode, so if the node was built with any other child
        // type, this call throws ClassCastException.
        return ((NdNqlIdentifierNode) super.getElements()[0]).getIdentifier();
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
