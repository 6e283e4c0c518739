/*
 * Leaf node with no children that wraps an NdConstantSpecial. The public constructor links that
 * constant back to this node through setExternalAstNode. Traversal forwards this node and the
 * parameter to the visitor.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlSpecialLiteralNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    private final NdConstantSpecial value;


    //
    //  Constructor
    //

    public NdNqlSpecialLiteralNode
        (NdConstantSpecial value,
         NdQuerySourceLocation loc)
    {
        super   (8,
                 loc);

        this.value = value;
        // Runs after the assignment, so the link is made once the node's value is already set. A
        // null constant throws NullPointerException.
        this.value.setExternalAstNode(this);
    }


    //
    //  Accessor methods
    //

    public NdConstantSpecial getValue()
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
