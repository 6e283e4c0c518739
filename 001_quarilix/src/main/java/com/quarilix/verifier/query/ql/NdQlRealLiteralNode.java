/*
 * Wraps a real constant as a leaf node of the query tree, tagged with the REAL_LITERAL code and
 * with no children, and registers itself on that constant through setExternalAstNode. Visitors
 * reach the node through acceptPre and acceptPost, and getValue hands back the same constant
 * instance.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Corresponds to real literal.
 * 
 * 
 */
public class NdQlRealLiteralNode extends NdQueryAstNode implements NdQlTraversable {

    private final NdConstantReal realValue;

    /**
     * Package-private, so only code in this package builds these nodes; real must not be null,
     * because it is dereferenced at once.
     */
    NdQlRealLiteralNode(NdConstantReal real, NdQuerySourceLocation sloc) {
        super(NdQlSymbolTable.REAL_LITERAL, sloc);
        this.realValue = real;
        this.realValue.setExternalAstNode(this);
    }

    /**
     * Returns constant value associated with this node.
     * 
     * @return constant value associated with this node.
     */
    public NdConstantReal getValue() {
        return this.realValue;
    }

    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
