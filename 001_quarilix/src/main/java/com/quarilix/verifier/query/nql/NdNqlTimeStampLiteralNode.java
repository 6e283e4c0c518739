package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/** Represents a Verifier Query TIMESTAMP literal */
public class NdNqlTimeStampLiteralNode extends NdQueryAstNode implements NdNqlTraversable {
    /** TIMESTAMP value of the time stamp literal. */
    private final NdConstantTimeStamp constantStamp;

    /**
     * Constructs an NdNqlTimeStampLiteralNode.
     * @param value TIMESTAMP value of the time stamp literal.
     * @param location Location of the time stamp literal in the source.
     */
    public NdNqlTimeStampLiteralNode(final NdConstantTimeStamp value,
                                     final NdQuerySourceLocation location) {
        // A leaf node with no children; the timestamp is held in the field below.
        super(NdNqlSymbolTable.TIMESTAMP_LITERAL, location);
        this.constantStamp = value;
        // The constant is tied to this node before construction finishes. A null value fails here
        // with NullPointerException rather than later.
        this.constantStamp.setExternalAstNode(this);
    }

    /**
     * Returns the value of the time stamp literal.
     * @return The value of the time stamp literal.
     */
    public NdConstantTimeStamp getValue() {
        // This returns the very object passed in, so changes to it are visible through this node.
        return constantStamp;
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
