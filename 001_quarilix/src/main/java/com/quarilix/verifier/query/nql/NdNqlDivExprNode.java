/*
 * Binary node holding two operand subtrees; traversal forwards the node to the visitor's overload
 * for this type and returns its result.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlDivExprNode extends NdQueryAstNode
                             implements NdNqlTraversable
{
    // External Constructors

    NdNqlDivExprNode(NdQueryAstNode e1, NdQueryAstNode e2,
                    NdQuerySourceLocation loc)
    {
        // Package-private, so only this package builds it; the operands and location go to the
        // base class as given.
        super(28,e1,e2,loc);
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
