package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents a variable definition expression in Verifier Query.
 *
 */
public class NdNqlVariableDefExprNode extends NdQueryAstNode implements NdNqlTraversable {
    /** String representation of the variable's identifier. */
    private final String identifier;

    /**
     * Constructor on instances.
     * @param exp Identifier node naming the variable.
     * @param location Location of the variable definition node in the source.
     */
    public NdNqlVariableDefExprNode(final NdQueryAstNode exp,
                                    final NdQuerySourceLocation location) {
        // No child nodes are kept; only the identifier text and namespace are copied from exp.
        super(NdNqlSymbolTable.VARIABLE_DEF_EXPR, location);
        // exp must be an NdNqlIdentifierNode, or this cast throws ClassCastException. The
        // namespace is read from the same node.
        identifier = ((NdNqlIdentifierNode) exp).getIdentifier();
        namespace = ((NdNqlIdentifierNode) exp).getNamespace();
    }

    /**
     * Returns the string representation of the variable's identifier.
     * @return The string representation of the variable's identifier.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * The field is declared after the constructor but is still final, assigned exactly once there.
     */
    private final String namespace;

    public String getNamespace() {
        return namespace;
    }

    /* (non-Javadoc)
      * @see NdNqlTraversable#acceptPre(NdNqlAstForwardVisitor, Object)
      */
    public Object acceptPre(final NdNqlAstForwardVisitor visitor, final Object context) {
        return visitor.visitPre(this, context);
    }

    /* (non-Javadoc)
      * @see NdNqlTraversable#acceptPost(NdNqlAstBackwardVisitor, Object)
      */
    public Object acceptPost(final NdNqlAstBackwardVisitor visitor, final Object context) {
        return visitor.visitPost(this, context);
    }
}
