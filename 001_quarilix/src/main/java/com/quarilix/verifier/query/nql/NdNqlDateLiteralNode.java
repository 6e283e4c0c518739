/*
 * Leaf node wrapping an NdConstantDate. Its constructor links the date back to this node, and
 * getValue returns that same date object.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlDateLiteralNode extends NdQueryAstNode
                                 implements NdNqlTraversable
{
    // Data

    private final NdConstantDate date;

    // External Constructors

    public NdNqlDateLiteralNode(NdConstantDate date, NdQuerySourceLocation loc)
    {
        super(4,loc);
        this.date = date;
        // Runs after the field is set, so a null date throws NullPointerException here. The date
        // receives a reference to this node before the constructor returns.
        this.date.setExternalAstNode(this);
    }


    // Public Methods

    public NdConstantDate getValue()
    {
        return date;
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
