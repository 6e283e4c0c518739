/*
 * Statement node with two children, a label node followed by a statement block node, passed to the
 * superclass in that order with the constant 40. It stores no fields of its own, so all of its
 * structure lives in the superclass, and traversal forwards to the visitor.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlQueryStmtNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    //
    //  Constructor
    //

    public NdNqlQueryStmtNode
        (NdQueryAstNode label,
         NdQueryAstNode statementBlock,
         NdQuerySourceLocation loc)
    {
        super   (40,
                 label,
                 statementBlock,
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
