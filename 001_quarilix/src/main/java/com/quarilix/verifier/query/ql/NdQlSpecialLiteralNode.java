package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Corresponds to special literal.
 * 
 * 
 */
public class NdQlSpecialLiteralNode extends NdQueryAstNode implements NdQlTraversable {

    private final NdConstantSpecial specialValue;

    /**
     * Constructor.
     * 
     * @param special -- special constant.
     * @param sloc -- source location.
     */
    public NdQlSpecialLiteralNode(NdConstantSpecial special, NdQuerySourceLocation sloc) {
        super(NdQlSymbolTable.SPECIAL_LITERAL, sloc);
        this.specialValue = special;
        // Gives the constant a reference back to this node, so the constant object is changed by
        // construction. The call is made on special, so a null argument throws
        // NullPointerException.
        this.specialValue.setExternalAstNode(this);
    }

    /**
     * Returns constant value associated with this node.
     * 
     * @return constant value associated with this node.
     */
    public NdConstantSpecial getValue() {
        return this.specialValue;
    }

    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
