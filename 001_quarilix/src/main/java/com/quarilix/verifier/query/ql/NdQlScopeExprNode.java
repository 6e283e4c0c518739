package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents scope change expression applied to a sub-expression.
 * 
 * 
 */
public class NdQlScopeExprNode extends NdQueryAstNode implements NdQlTraversable {

    private final String[] scopeNames;

    NdQlScopeExprNode(NdQueryAstNode expr, String[] scopes, NdQuerySourceLocation sloc) {
        super(NdQlSymbolTable.SCOPE_EXPR, expr, sloc);
        // The caller's array is kept as is, not copied, and getScopeNames returns that same array,
        // so changes to it show through this node.
        this.scopeNames = scopes;
    }

    /**
     * Returns array of scope names of the expression.
     * 
     * @return array of scope names of the expression.
     */
    public String[] getScopeNames() {
        return this.scopeNames;
    }

    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
