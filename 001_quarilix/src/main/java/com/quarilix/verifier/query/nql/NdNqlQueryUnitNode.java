/*
 * Node whose children are the declarations array, passed unchanged to the superclass with the
 * constant 43. It has no fields or accessors of its own. acceptPre and acceptPost dispatch to this
 * type's visitor overloads.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlQueryUnitNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    public NdNqlQueryUnitNode
        (NdQueryAstNode[] declarations,
         NdQuerySourceLocation loc)
    {
        super   (43,
                 declarations,
                 loc);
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
