package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents a compiled triple expression node from Verifier Query.
 *
 */
public class NdNqlTripleExprNode extends NdQueryAstNode implements NdNqlTraversable {
    /**
     * Constructs an NdNqlTripleExprNode representing full triple expression (subject-predicate-object).
     * @param subj Subject node.
     * @param pred Predicate node.
     * @param obj  Object node.
     * @param l Location of the triple expression in the source.
     */
    public NdNqlTripleExprNode(final NdQueryAstNode subj, final NdQueryAstNode pred,
                               final NdQueryAstNode obj, final NdQuerySourceLocation l) {
        // The element order is subject, predicate, object. The getters read by position, so this
        // order must not change.
        super(NdNqlSymbolTable.TRIPLE_EXPR,
                new NdQueryAstNode[]{subj, pred, obj}, l);
    }

    /**
     * Constructs an NdNqlTripleExprNode representing a two-element triple expression.
     * @param pred Predicate node.
     * @param obj  Object node.
     * @param l Location of the triple expression in the source.
     */
    public NdNqlTripleExprNode(final NdQueryAstNode pred, final NdQueryAstNode obj,
                               final NdQuerySourceLocation l) {
        // The two-element form stores no subject, so element 0 is the predicate and element 1 the
        // object.
        super(NdNqlSymbolTable.TRIPLE_EXPR,
                new NdQueryAstNode[]{pred, obj}, l);
    }

    /** Returns the name of an identifier node or of a path expression node. */
    private String resolveName(final NdQueryAstNode node) {
        String ret;
        // Any node whose id is not IDENTIFIER is cast to a path expression node. Other node kinds
        // throw ClassCastException here.
        if (node.getId() == NdNqlSymbolTable.IDENTIFIER) {
            ret = ((NdNqlIdentifierNode) node).getIdentifier();
        } else {
            ret = ((NdNqlPathExprNode) node).getPathName();
        }

        return ret;
    }

    /**
     * Returns the subject node of the triple expression, i.e. its first element.
     * @return The subject node of the triple expression.
     */
    public NdQueryAstNode getSubject() {
        return (NdQueryAstNode) super.getElements()[0];
    }

    /**
     * Returns the object node of the triple expression, i.e. its last element.
     * @return The object node of the triple expression.
     */
    public NdQueryAstNode getObject() {
        // The object is always the last element. For {subj, pred, obj} this is index 2, and for
        // {pred, obj} it is index 1.
        return super.getElements().length > 2 ? (NdQueryAstNode) super.getElements()[2]
                : (NdQueryAstNode) super.getElements()[1];
    }

    /**
     * Returns the string representation of the subject node of the triple expression.
     * @return The (resolved) string representation of the subject node of the triple expression.
     */
    public String getSubjectName() {
        // The element read as the subject must be an identifier or a path expression node for
        // resolveName to succeed.
        return resolveName(this.getSubject());
    }

    /**
     * Returns the predicate node of the triple expression.
     * @return The predicate node of the triple expression.
     */
    public NdQueryAstNode getPredicate() {
        return (NdQueryAstNode) super.getElements()[1];
    }

    /**
     * Accepts a forward call from a visitor. This is a double dispatch - actual visitor's method is called.
     * @param visitor The visitor instance.
     * @param context Context object for the visitor.
     * @return Returns the result of visit conducted by the visitor.
     */
    public Object acceptPre(final NdNqlAstForwardVisitor visitor, final Object context) {
        return visitor.visitPre(this, context);
    }

    /**
     * Accepts a backward call from a visitor. This is a double dispatch - actual visitor's method is called.
     * @param visitor The visitor instance.
     * @param context Context object for the visitor.
     * @return Returns the result of visit conducted by the visitor.
     */
    public Object acceptPost(final NdNqlAstBackwardVisitor visitor, final Object context) {
        return visitor.visitPost(this, context);
    }
}
