/*
 * Quantifier node built from an array of variable nodes and, optionally, a body subtree. The two
 * constructors use the same leading constant and differ only in whether a body is passed to the
 * base class.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlExistsExprNode extends NdQueryAstNode
                                 implements NdNqlTraversable
{
    // External Constructors

    NdNqlExistsExprNode (NdQueryAstNode [] variables,
                         NdQueryAstNode body,
                         NdQuerySourceLocation loc)
    {
        super(34,variables,body,loc);
    }
    
    NdNqlExistsExprNode (NdQueryAstNode [] variables,
                         NdQuerySourceLocation loc)
    {
        // Body-less form: only the variables and the location reach the base class.
        super(34,variables,loc);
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
