package com.quarilix.verifier.er;

import com.quarilix.verifier.type.NdModelType;

/**
 * Plugin-supplied representation of the essential traits of an AST node.
 */
public interface NdExternalAstNode {

    /**
     * Return the original data element for which this wrapper was instantiated.
     */
    Object getSourceAstNode();

    /**
     * Return the child nodes of this node.
     */
    NdExternalAstNode[] getElements();

    /**
     * Report whether this node has any children.
     */
    boolean hasElements();

    /**
     * Return the source code location referred to by this node.
     */
    NdExternalCodeLocation getLocation();

    /**
     * Return a string suitable for concise display, explicitly or implicitly
     * referring to this node.
     *
     * EXAMPLE: For a method definition "void f(int param)", this method may
     * return "f(int)".
     */
    String getDisplayName();

    /**
     * Return the {@code ModelType} for the expression represented by this node.
     */
    NdModelType getExpressionType();

    /**
     * Querier method for the ID of this node.
     */
    int getId();
}
