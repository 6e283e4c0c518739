package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents a query unit that roots the query execution.
 * 
 */
public class NdQlQueryUnitNode extends NdQueryAstNode implements NdQlTraversable {

    /**
     * Constructor.
     * 
     * @param nodes -- array of query nodes.
     * @param sloc -- source location.
     */
    public NdQlQueryUnitNode(NdQueryAstNode[] nodes, NdQuerySourceLocation sloc) {
        // Query units are built only from the node array and location; the kind QUERY_UNIT tells
        // them apart from other nodes.
        super(NdQlSymbolTable.QUERY_UNIT, nodes, sloc);
    }

    /**
     * Passing this concrete type makes the visitor pick its query-unit overload.
     */
    public Object acceptPre(NdQlAstForwardVisitor visitor, Object ctx) {
        return visitor.visitPre(this, ctx);
    }

    public Object acceptPost(NdQlAstBackwardVisitor visitor, Object ctx) {
        return visitor.visitPost(this, ctx);
    }

}
