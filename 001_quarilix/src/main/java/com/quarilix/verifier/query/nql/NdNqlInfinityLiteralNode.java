/*
 * Leaf node with no value of its own. It keeps only what its constructor passes to the base class
 * and forwards traversal to the visitor's matching overload.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlInfinityLiteralNode extends NdQueryAstNode
                                     implements NdNqlTraversable
{

    // External Constructors

    public NdNqlInfinityLiteralNode(NdQuerySourceLocation loc)
    {
        // The constructor is public, unlike those of the operator nodes, so code outside this
        // package can build this literal.
        super(10,loc);
    }


    // Traversal Methods

    public Object acceptPre( NdNqlAstForwardVisitor visitor, Object arg )
    {
        return visitor.visitPre(this,arg);
    }

    public Object acceptPost( NdNqlAstBackwardVisitor visitor, Object arg )
    {
        return visitor.visitPost(this,arg);
    }


}
