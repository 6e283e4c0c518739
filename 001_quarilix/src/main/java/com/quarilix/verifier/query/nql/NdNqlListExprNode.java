/*
 * Node that keeps a sequence of child nodes, built by one of three package-private constructors:
 * with no elements, with an element array, or with elements plus a separate tail node. Only the
 * three-argument constructor sets the tailed flag. Every constructor passes the same constant 38
 * to the superclass. acceptPre and acceptPost hand the node to the matching visitor overload and
 * return the visitor's result.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlListExprNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    /**
     * True only when a tail node was supplied at construction, and it never changes afterwards.
     */
    private final boolean tailed;

    NdNqlListExprNode
        (NdQuerySourceLocation location)
    {
        super   (38,
                 location);

        this.tailed = false;
    }

    NdNqlListExprNode
        (NdQueryAstNode[] elements,
         NdQuerySourceLocation loc)
    {
        super   (38,
                 elements,
                 loc);

        this.tailed = false;
    }

    NdNqlListExprNode
        (NdQueryAstNode[] elements,
         NdQueryAstNode   tail,
         NdQuerySourceLocation loc)
    {
        super   (38,
                 elements,
                 tail,
                 loc);

        this.tailed = true;
    }


    //
    //  Accessor methods
    //

    public boolean isTailed()
    {
        return this.tailed;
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
