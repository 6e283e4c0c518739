/*
 * Statement node wrapping a single expression, which getExpression hands back. Traversal forwards
 * to visitPre and visitPost like the other nodes.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlFactStmtNode extends NdQueryAstNode
                              implements NdNqlTraversable
{
    // External Constructors

    public NdNqlFactStmtNode (NdQueryAstNode expression, NdQuerySourceLocation loc)
    {
        super(41,expression,loc);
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
    
    public NdQueryAstNode getExpression() {
        // Reads element 0 of the base class's elements and casts it. This relies on the
        // constructor having passed the expression as the only element.
        return (NdQueryAstNode) super.getElements()[0];    
    }

}
