/*
 * Leaf node with no children that wraps an NdConstantTerm. Unlike the logical, null, real, special
 * and string literal nodes, its constructor does not call setExternalAstNode, so the wrapped term
 * is not linked back to this node.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlQuantityLiteralNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    private final NdConstantTerm value;

    //
    //  Constructor
    //

    public NdNqlQuantityLiteralNode
        (NdConstantTerm value,
         NdQuerySourceLocation loc)
    {
        super   (9,
                 loc);

        // Stored as given. A null term is accepted here and only causes trouble when a caller of
        // getValue uses it.
        this.value = value;
    }


    //
    //  Accessor methods
    //

    public NdConstantTerm getValue()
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
