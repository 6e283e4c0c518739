package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Represents a subject name expression. Subject name expressions are equivalent to identifiers,
 * but have different semantics: instead of extracting the value of a subject, subject names
 * denote subjects themselves.
 *
 */
public class NdNqlSubjectNameExprNode extends NdQueryAstNode implements NdNqlTraversable {
    /**
     * Constructs an NdNqlSubjectNameExprNode.
     * @param identifier An NdNqlIdentifierNode or an NdNqlPathExprNode instance representing
     *                                    the name of the subject.
     * @param location Location of the subject name expression in the source.
     */
    public NdNqlSubjectNameExprNode(final NdQueryAstNode identifier,
                                    final NdQuerySourceLocation location) {
        // The single child may be an identifier node or a path expression node. No check is made
        // here, so consumers must handle both.
        super(NdNqlSymbolTable.SUBJECT_NAME_EXPR, identifier, location);
    }

    /**
     * This is always true for this node type, whatever its child is.
     */
    public boolean isTraversable() {
        return true;
    }

    /* (non-Javadoc)
      * @see NdNqlTraversable#acceptPre(NdNqlAstForwardVisitor, Object)
      */
    public Object acceptPre(final NdNqlAstForwardVisitor visitor, final Object context) {
        // The call is bound to the visitPre overload for this node type.
        return visitor.visitPre(this, context);
    }

    /* (non-Javadoc)
      * @see NdNqlTraversable#acceptPost(NdNqlAstBackwardVisitor, Object)
      */
    public Object acceptPost(final NdNqlAstBackwardVisitor visitor, final Object context) {
        return visitor.visitPost(this, context);
    }
}
