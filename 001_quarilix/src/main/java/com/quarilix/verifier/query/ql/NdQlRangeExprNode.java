package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents range expression for a group of ranges, either conjunctive or not.
 * 
 * 
 */
public class NdQlRangeExprNode extends NdQueryAstNode implements NdQlTraversable {

    private final boolean conjunctive;

    /**
     * Constructor.
     * 
     * @param con -- should be true for conjunctive range.
     * @param nodes -- array of nodes.
     * @param sloc -- source location.
     */
    public NdQlRangeExprNode(boolean con, NdQueryAstNode[] nodes, NdQuerySourceLocation sloc) {
        super(NdQlSymbolTable.RANGE_EXPR, nodes, sloc);
        // The flag is stored as given and never changes; isConjunctuve returns it, while the
        // grouped ranges are the children passed in nodes.
        this.conjunctive = con;
    }

    /**
     * Returns true if range is conjunctive.
     * 
     * @return true if range is conjunctive.
     */
    public boolean isConjunctuve() {
        return conjunctive;
    }

    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
