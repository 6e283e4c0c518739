/*
 * Leaf node with no fields beyond what its constructor passes up: a leading constant and a source
 * location. Traversal goes straight to the visitor's NdNqlIsNode overloads.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlIsNode extends NdQueryAstNode
                            implements NdNqlTraversable {


    // Public Constructors

    public NdNqlIsNode(NdQuerySourceLocation loc) {
        super(13,loc);
    }

    // Traversal Methods

    public Object acceptPre( NdNqlAstForwardVisitor visitor, Object arg ) {
        return visitor.visitPre(this,arg);
    }

    public Object acceptPost( NdNqlAstBackwardVisitor visitor, Object arg ) {
        return visitor.visitPost(this,arg);
    }

  
}
