/*
 * Leaf node that wraps an NdConstantLogical and registers itself on that constant as its external
 * AST node, so the constant and the node refer to each other. Visitors reach the node through
 * acceptPre and acceptPost.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlLogicalLiteralNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    private final NdConstantLogical value;

    public NdNqlLogicalLiteralNode
        (NdConstantLogical logical,
         NdQuerySourceLocation location)
    {
        super   (0,
                 location);

        this.value = logical;
        // Runs after the field is assigned. A null constant throws NullPointerException here, so
        // callers must pass a non-null value.
        this.value.setExternalAstNode(this);
    }


    //
    //  Accessor methods
    //

    public NdConstantLogical getValue()
    {
        return this.value;
    }


    //
    //  Traversal methods
    //

    public Object acceptPre
        (NdNqlAstForwardVisitor visitor,
         Object parameter)
    {
        return visitor.visitPre(this, parameter);
    }

    public Object acceptPost
        (NdNqlAstBackwardVisitor visitor,
         Object parameter)
    {
        return visitor.visitPost(this, parameter);
    }
}
