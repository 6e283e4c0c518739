/*
 * Leaf node that wraps an NdConstantNull and registers itself on that constant through
 * setExternalAstNode. This links the constant back to its place in the syntax tree. The
 * constructor is public, and visitors reach the node through acceptPre and acceptPost.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlNullLiteralNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    private final NdConstantNull value;

    public NdNqlNullLiteralNode
        (NdConstantNull nullConstant,
         NdQuerySourceLocation location)
    {
        super   (7,
                 location);

        this.value = nullConstant;
        // Must follow the field assignment. A null constant throws NullPointerException at this
        // call.
        this.value.setExternalAstNode(this);
    }


    //
    //  Accessor methods
    //

    public NdConstantNull getValue()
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
