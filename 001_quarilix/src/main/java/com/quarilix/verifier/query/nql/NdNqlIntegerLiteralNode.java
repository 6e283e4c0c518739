/*
 * Leaf node wrapping an NdConstantInteger. The constructor stores the constant and then links it
 * back to this node, and getValue returns that same constant object.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlIntegerLiteralNode extends NdQueryAstNode
                                    implements NdNqlTraversable
{
    // Data

    private final NdConstantInteger integer;

    // External Constructors

    public NdNqlIntegerLiteralNode(NdConstantInteger integer, NdQuerySourceLocation loc)
    {
        super(1,loc);
        this.integer = integer;
        // Runs after the field is set, so a null integer throws NullPointerException here. The
        // constant receives this node before the constructor returns.
        this.integer.setExternalAstNode(this);
    }


    // Public Methods

    public NdConstantInteger getValue()
    {
        return integer;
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
