package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Corresponds to string literal.
 * 
 * 
 */
public class NdQlStringLiteralNode extends NdQueryAstNode implements NdQlTraversable {

    private final NdConstantString stringValue;

    /**
     * Constructor.
     * 
     * @param str -- string constant.
     * @param sloc -- source location.
     */
    public NdQlStringLiteralNode(NdConstantString str, NdQuerySourceLocation sloc) {
        // A leaf node: only its kind and location go to the base class.
        super(NdQlSymbolTable.STRING_LITERAL, sloc);
        this.stringValue = str;
        // Back-link from the constant to this literal node, set after the field is stored; a null
        // str throws NullPointerException at this call.
        this.stringValue.setExternalAstNode(this);
    }

    /**
     * Returns constant value associated with this node.
     * 
     * @return constant value associated with this node.
     */
    public NdConstantString getValue() {
        return this.stringValue;
    }

    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
