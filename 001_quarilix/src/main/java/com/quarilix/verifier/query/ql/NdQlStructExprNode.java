package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents struct expression.
 * 
 * 
 */
public class NdQlStructExprNode extends NdQueryAstNode implements NdQlTraversable {

    /**
     * Constructor.
     * 
     * @param name -- name of structure.
     * @param defs -- list of definitions of struct fields.
     * @param sloc -- source location.
     */
    NdQlStructExprNode(NdQueryAstNode name, NdQueryAstNode[] defs, NdQuerySourceLocation sloc) {
        // The name node and the field definitions go to the base class separately. The constructor
        // is package-private, so only this package builds struct nodes.
        super(NdQlSymbolTable.STRUCT_EXPR, name, defs, sloc);
    }

    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
