package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/** Represents a Verifier Query TIME literal */
public class NdNqlTimeLiteralNode extends NdQueryAstNode implements NdNqlTraversable {
    /** TIME literal value of the time literal. */
    private final NdConstantTime constantTime;

    /**
     * Constructs an NdNqlTimeLiteralNode.
     * @param value The time value of the node.
     * @param location The location of the time literal in source.
     */
    public NdNqlTimeLiteralNode(final NdConstantTime value, final NdQuerySourceLocation location) {
        // No child nodes are passed; the literal carries its value in the field below.
        super(NdNqlSymbolTable.TIME_LITERAL, location);
        this.constantTime = value;
        // This links the constant to this node while the constructor is still running. A null
        // value throws NullPointerException here, so the node is never created without a constant.
        this.constantTime.setExternalAstNode(this);
    }

    /**
     * Returns TIME constant value of the time literal.
     * @return The time value of the time literal.
     */
    public NdConstantTime getValue() {
        // This returns the same constant given to the constructor, not a copy.
        return constantTime;
    }

    /* (non-Javadoc)
      * @see NdNqlTraversable#acceptPre(NdNqlAstForwardVisitor, Object)
      */
    public Object acceptPre(final NdNqlAstForwardVisitor visitor, final Object context) {
        return visitor.visitPre(this, context);
    }

    /* (non-Javadoc)
      * @see NdNqlTraversable#acceptPost(NdNqlAstBackwardVisitor, Object)
      */
    public Object acceptPost(final NdNqlAstBackwardVisitor visitor, final Object context) {
        return visitor.visitPost(this, context);
    }
}
