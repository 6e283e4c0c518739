/*
 * Leaf node that wraps an NdConstantString and registers itself on it through setExternalAstNode.
 * NdNqlPredicateNameNode can be built from one of these nodes, reading its text through
 * getValue().getStringValue().
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlStringLiteralNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    private final NdConstantString value;

    public NdNqlStringLiteralNode
        (NdConstantString strLit,
         NdQuerySourceLocation location)
    {
        super   (3,
                 location);

        this.value = strLit;
        // A null constant throws NullPointerException at this call.
        this.value.setExternalAstNode(this);
    }


    //
    //  Accessor methods
    //

    public NdConstantString getValue()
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
