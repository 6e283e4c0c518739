/*
 * Leaf node that wraps an NdConstantReal and can be constructed only by code in this package. It
 * registers itself on the constant through setExternalAstNode, so the constant can reach its node.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlRealLiteralNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    private final NdConstantReal value;

    NdNqlRealLiteralNode
        (NdConstantReal value,
         NdQuerySourceLocation location)
    {
        super   (2,
                 location);

        this.value = value;
        // Must come after the field assignment. A null constant throws NullPointerException here.
        this.value.setExternalAstNode(this);
    }


    //
    //  Accessor methods
    //

    public NdConstantReal getValue()
    {
        return this.value;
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
