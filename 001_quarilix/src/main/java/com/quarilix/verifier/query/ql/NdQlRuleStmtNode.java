package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents rule statement, a binary node.
 * 
 * 
 */
public class NdQlRuleStmtNode extends NdQueryAstNode implements NdQlTraversable {

    /**
     * Constructor.
     * 
     * @param left -- head of rule.
     * @param right -- body of rule.
     * @param sloc -- source location.
     */
    public NdQlRuleStmtNode(NdQueryAstNode left, NdQueryAstNode right, NdQuerySourceLocation sloc) {
        // The head is passed first and the body second, so visitors that read the children by
        // position rely on this order.
        super(NdQlSymbolTable.RULE_STMT, left, right, sloc);
    }

    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
