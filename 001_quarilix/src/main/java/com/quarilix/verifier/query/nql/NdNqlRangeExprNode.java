/*
 * Node whose children are an array of range sub-parts, passed to the superclass with the constant
 * 22. It also holds a boolean flag named conjunctive, which the caller chooses at construction.
 * isConjunctuve returns that flag unchanged.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlRangeExprNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    //
    //  Instance variables
    //

    private final boolean conjunctive; 

    //
    //  Constructor
    //

    public NdNqlRangeExprNode
        (boolean conjunctive,
         NdQueryAstNode[] subParts,
         NdQuerySourceLocation loc)
    {
        super   (22,
                 subParts,
                 loc);


        // The flag is not derived from the sub-parts; it is stored exactly as passed and never
        // changes.
        this.conjunctive = conjunctive;
    }


    //
    //  Methods operating on this node
    //

    public boolean isConjunctuve()
    {
        return this.conjunctive;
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
