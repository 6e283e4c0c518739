/*
 * Leaf node with no fields beyond the leading constant and source location given to the base
 * class. Traversal goes straight to the visitor's NdNqlItNode overloads.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlItNode extends NdQueryAstNode
                            implements NdNqlTraversable {


    // Public Constructors

    public NdNqlItNode(NdQuerySourceLocation loc) {
        super(12,loc);
    }

    // Traversal Methods

    public Object acceptPre( NdNqlAstForwardVisitor visitor, Object arg ) {
        return visitor.visitPre(this,arg);
    }

    public Object acceptPost( NdNqlAstBackwardVisitor visitor, Object arg ) {
        return visitor.visitPost(this,arg);
    }

  
}
