package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents the compiled subtraction expression node.
 *
 */
public class NdNqlSubExprNode extends NdQueryAstNode implements NdNqlTraversable {
    /**
     * Constructs an NdNqlSubExprNode.
     * @param first Operand of the subtraction operation.
     * @param second Operand of the subtraction operation.
     * @param l Location of the subtraction expression in the source.
     */
    NdNqlSubExprNode(final NdQueryAstNode first, final NdQueryAstNode second,
                     final NdQuerySourceLocation l) {
        // The operands are kept in this order, and subtraction is not commutative. Swapping first
        // and second changes the result for any consumer that reads them by position.
        super(NdNqlSymbolTable.SUB_EXPR, first, second, l);
    }

    /* (non-Javadoc)
      * @see NdNqlTraversable#acceptPre(NdNqlAstForwardVisitor, Object)
      */
    public Object acceptPre(final NdNqlAstForwardVisitor visitor, final Object context) {
        // The call is bound to the overload taking this node type, so the visitor needs a matching
        // visitPre method.
        return visitor.visitPre(this, context);
    }

    /* (non-Javadoc)
      * @see NdNqlTraversable#acceptPost(NdNqlAstBackwardVisitor, Object)
      */
    public Object acceptPost(final NdNqlAstBackwardVisitor visitor, final Object context) {
        return visitor.visitPost(this, context);
    }
}
