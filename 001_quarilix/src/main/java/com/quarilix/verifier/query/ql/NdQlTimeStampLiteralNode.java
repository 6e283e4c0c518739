package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Corresponds to time stamp literal.
 * 
 * 
 */
public class NdQlTimeStampLiteralNode extends NdQueryAstNode implements NdQlTraversable {

    private final NdConstantTimeStamp timeStampValue;

    /**
     * Constructor.
     * 
     * @param stamp -- timestamp constant.
     * @param sloc -- source location.
     */
    public NdQlTimeStampLiteralNode(NdConstantTimeStamp stamp, NdQuerySourceLocation sloc) {
        // The kind is TIMESTAMP_LITERAL, code 6, not TIME_LITERAL; both literal kinds are distinct
        // symbols.
        super(NdQlSymbolTable.TIMESTAMP_LITERAL, sloc);
        this.timeStampValue = stamp;
        // Gives the timestamp constant a reference back to this node. The call is made on stamp,
        // so a null argument throws NullPointerException.
        this.timeStampValue.setExternalAstNode(this);
    }

    /**
     * Returns constant value associated with this node.
     * 
     * @return constant value associated with this node.
     */
    public NdConstantTimeStamp getValue() {
        return this.timeStampValue;
    }

    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
