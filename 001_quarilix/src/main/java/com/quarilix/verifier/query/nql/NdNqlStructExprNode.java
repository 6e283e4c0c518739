package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents the compiled general form of a Verifier struct, containing a subject and a struct term.
 *
 */
public class NdNqlStructExprNode extends NdQueryAstNode implements NdNqlTraversable {
    /** True if the struct does not have a subject name. */
    private final boolean subjectless;

    /** Names of scopes in the query which are eligible to provide values for the struct. */
    private final String[] scopeNames;

    /**
     * Constructs an NdNqlStructExprNode.
     * @param struct Subnode containing the struct's subject.
     * @param elements Subnodes containing the elements of the struct expression.
     * @param location Location of the struct expression in the source.
     */
    NdNqlStructExprNode(final NdQueryAstNode struct, final NdQueryAstNode[] elements,
                        final NdQuerySourceLocation location) {
        // An empty array rather than null, so callers of getScopeNames can loop over the result
        // without a null check.
        super(NdNqlSymbolTable.STRUCT_EXPR, struct, elements, location);
        scopeNames = new String[0];
        subjectless = false;
    }

    /**
     * Constructs an NdNqlStructExprNode.
     * @param struct Subnode containing the struct's subject.
     * @param elements Subnodes containing the elements of the struct expression.
     * @param values Array of strings representing names of the scopes which are eligible
     *                                        to be treated as values for the struct.
     * @param location Location of the struct expression in the source.
     */
    NdNqlStructExprNode(final NdQueryAstNode struct, final NdQueryAstNode[] elements,
                        final String[] values, final NdQuerySourceLocation location) {
        super(NdNqlSymbolTable.STRUCT_EXPR, struct, elements, location);
        // Stored as given, not copied: later changes to the caller's array show up here, and a
        // null passed in is returned as is.
        scopeNames = values;
        subjectless = false;
    }

    /**
     * Constructs a subjectless NdNqlStructExprNode.
     * @param elements Subnodes containing the elements of the struct expression.
     * @param location Location of the struct expression in the source.
     */
    NdNqlStructExprNode(final NdQueryAstNode[] elements, final NdQuerySourceLocation location) {
        // No subject node goes to the superclass in this form, only the elements.
        super(NdNqlSymbolTable.STRUCT_EXPR, elements, location);
        scopeNames = new String[0];
        subjectless = true;
    }

    /**
     * Returns the subject node of the struct expression.
     * @return The subject node of the struct expression.
     */
    public NdNqlIdentifierNode getSubjectNode() {
        // The first element is cast to an identifier node, so this throws ClassCastException when
        // that element is any other node type.
        return (NdNqlIdentifierNode) super.getElements()[0];
    }

    /**
     * Tests if the struct expression contains no subject.
     * @return True if struct is subjectless.
     */
    boolean isSubjectless() {
        return subjectless;
    }

    /**
     * Returns the names of the scopes that are eligible to provide values for the struct.
     * @return  Names of the scopes that are eligible to provide values for the struct.
     */
    public String[] getScopeNames() {
        return scopeNames;
    }


    /**
     * Accepts a forward call from a visitor. This is a double dispatch - actual visitor's method is called.
     * @param visitor The visitor instance.
     * @param context Context object for the visitor.
     * @return Returns the result of visit conducted by the visitor.
     */
    public Object acceptPre(NdNqlAstForwardVisitor visitor, Object context) {
        // The visitPre overload is picked at compile time from the static type of this, so each
        // node class must declare its own accept methods rather than inherit them.
        return visitor.visitPre(this, context);
    }

    /**
     * Accepts a backward call from a visitor. This is a double dispatch - actual visitor's method is called.
     * @param visitor The visitor instance.
     * @param context Context object for the visitor.
     * @return Returns the result of visit conducted by the visitor.
     */
    public Object acceptPost(NdNqlAstBackwardVisitor visitor, Object context) {
        return visitor.visitPost(this, context);
    }
}
