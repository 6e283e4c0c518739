/*
 * Placeholder statement node whose location is built from six zeros and an empty string. Both
 * accept methods skip the visitor and return arg unchanged, which is why neither visitor interface
 * declares an overload for it.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlEmptyStmtNode extends NdQueryAstNode
                                implements NdNqlTraversable
{
    // Public Constructors

    public NdNqlEmptyStmtNode()
    {
        super(40, new NdQuerySourceLocation(0,0,0,0,0,0,""));
    }


    // Traversal Methods

    public Object acceptPre( NdNqlAstForwardVisitor visitor, Object arg )
    {
        return arg;
    }

    public Object acceptPost( NdNqlAstBackwardVisitor visitor, Object arg )
    {
        return arg;
    }


}
