/*
 * Leaf node for a name with a namespace. The two-argument constructor passes an empty string as
 * the namespace, so nodes made that way never return null from getNamespace. The three-argument
 * form stores whatever it is given.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Identifier 
 */

public class NdNqlIdentifierNode extends NdQueryAstNode
								implements NdNqlTraversable {
    
    // Data

    private final String identifier;
    private final String namespace;

    // Public Constructors

    public NdNqlIdentifierNode (String namespace, String identifier, NdQuerySourceLocation loc) {
        // No child elements: only the leading constant and the location reach the base class.
        super(11,loc);

        // External Initialization

        this.identifier = identifier;
        this.namespace = namespace;
    }
    
    public NdNqlIdentifierNode (String identifier, NdQuerySourceLocation loc) {
        this("", identifier, loc);
    }
        
    // Public Methods  

    public String getIdentifier() {
        return identifier;
    }
    
    public String getNamespace() {
        return namespace;
    }
  
    
    // Traversal Methods

    public Object acceptPre( NdNqlAstForwardVisitor visitor, Object arg ) {
        return visitor.visitPre(this,arg);
    }

    public Object acceptPost( NdNqlAstBackwardVisitor visitor, Object arg ) {
        return visitor.visitPost(this,arg);
    }

  
}
