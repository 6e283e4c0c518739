/*
 * Node for an interval whose two children are the lower and the upper bound. The delimiter
 * characters given at construction decide whether each end is open. Both flags are fixed once the
 * node is built.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlRangeContinuousExprNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    //
    //  Instance variables
    //

    private final boolean leftOpen;
    private final boolean rightOpen;

    //
    //  Constructor
    //

    public NdNqlRangeContinuousExprNode
        (char leftDelim,
         NdQueryAstNode lower,
         NdQueryAstNode upper,
         char rightDelim,
         NdQuerySourceLocation loc)
    {
        super   (23,
                 lower,
                 upper,
                 loc);


        // Only '(' marks the left end open, and only ')' marks the right end open; any other
        // character, such as '[' or ']', counts as closed. For "(1, 5]", leftOpen is true and
        // rightOpen is false.
        this.leftOpen  = leftDelim  == '(';
        this.rightOpen = rightDelim == ')';
    }


    //
    //  Methods operating on this node
    //

    public boolean isLeftOpen()
    {
        return this.leftOpen;
    }

    public boolean isRightOpen()
    {
        return this.rightOpen;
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
