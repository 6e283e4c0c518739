package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Corresponds to time literal.
 * 
 * 
 */
public class NdQlTimeLiteralNode extends NdQueryAstNode implements NdQlTraversable {

    private final NdConstantTime timeValue;

    /**
     * Constructor.
     * 
     * @param time -- time constant.
     * @param sloc -- source location.
     */
    public NdQlTimeLiteralNode(NdConstantTime time, NdQuerySourceLocation sloc) {
        // A leaf node with no children; its kind is TIME_LITERAL, code 5.
        super(NdQlSymbolTable.TIME_LITERAL, sloc);
        this.timeValue = time;
        // Registers this node on the time constant after the field is set. The call is made on
        // time, so it must not be null.
        this.timeValue.setExternalAstNode(this);
    }

    /**
     * Returns constant value associated with this node.
     * 
     * @return constant value associated with this node.
     */
    public NdConstantTime getValue() {
        return this.timeValue;
    }

    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
