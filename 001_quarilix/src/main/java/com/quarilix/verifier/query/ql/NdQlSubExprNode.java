package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents subtraction arithmetic expression, a binary node. Left operand is minuend and right operand is
 * subtrahend.
 * 
 * 
 */
public class NdQlSubExprNode extends NdQueryAstNode implements NdQlTraversable {

    NdQlSubExprNode(NdQueryAstNode left, NdQueryAstNode right, NdQuerySourceLocation sloc) {
        // Operand order matters: left is the minuend and right the subtrahend, so swapping them
        // changes the result.
        super(NdQlSymbolTable.SUB_EXPR, left, right, sloc);
    }

    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
