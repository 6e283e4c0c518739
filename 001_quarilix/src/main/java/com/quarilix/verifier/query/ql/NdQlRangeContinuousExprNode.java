package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents a continuous range expression whose boundaries may each be open or closed.
 * 
 * 
 */
public class NdQlRangeContinuousExprNode extends NdQueryAstNode implements NdQlTraversable {

    private final boolean leftOpen;
    private final boolean rightOpen;

    /**
     * Constructor.
     * 
     * @param leftBrace -- left brace.
     * @param left -- left boundary.
     * @param right -- right boundary.
     * @param rightBrace -- right brace.
     * @param sloc -- source location.
     */
    public NdQlRangeContinuousExprNode(char leftBrace, NdQueryAstNode left, NdQueryAstNode right, char rightBrace,
            NdQuerySourceLocation sloc) {
        // Children are the left boundary then the right boundary; the brace characters are reduced
        // to the two flags below, not stored as children.
        super(NdQlSymbolTable.RANGE_CONTINUOUS_EXPR, left, right, sloc);
        // Any left brace other than '(' counts as closed. For example, "(1, 5]" gives leftOpen
        // true and rightOpen false.
        this.leftOpen = (leftBrace == '(');
        this.rightOpen = (rightBrace == ')');
    }

    /**
     * Returns true if left boundary is open.
     * 
     * @return true if left boundary is open.
     */
    public boolean isLeftOpen() {
        return leftOpen;
    }

    /**
     * Returns true if right boundary is open.
     * 
     * @return true if right boundary is open.
     */
    public boolean isRightOpen() {
        return rightOpen;
    }

    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
