/*
 * Adapts a model property of an AST node into an atom named after the property, so it can be
 * matched and visited like a fact; the NdFact queries are answered from the property and the node.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdStateTraverserPromSymbolTable;
import com.quarilix.verifier.type.NdModelProperty;

/**
 * A PropertyTerm is an atom that wraps a model property of an AST node.
 */
public class PropertyTerm extends Atom implements NdFact {

    private final NdExternalAstNode node;
    private final NdModelProperty property;

    public PropertyTerm(NdExternalAstNode astToken, NdModelProperty property) {
        super(property.getName());
        this.node = astToken;
        this.property = property;
    }

    public NdExternalAstNode getAstNode() {
        return node;
    }

    public NdModelProperty getProperty() {
        return property;
    }

    /**
     * Only "name" and "type" are answered; any other slot name yields null.
     */
    public Object getSlot(String name) {
        Object value = null;
        if (name.equals("name")) {
            value = property.getName();
        } else if (name.equals("type")) {
            value = property.getType();
        }
        return value;
    }

    /**
     * Uses the same fixed tag 41 as getTypeTagSlot for the label lookup, so the label and numeric
     * tag stay aligned; the property name is appended to the label.
     */
    public String getTypeTagNameSlot() {
        return NdStateTraverserPromSymbolTable.TOKEN_LABELS[41] + property.getName();
    }

    public long getTypeTagSlot() {
        return 41L;
    }

    /**
     * Same node as getAstNode; FactTerm.equals compares against this token.
     */
    public NdExternalAstNode getAstToken() {
        return node;
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Object applyVisitor(TermVisitor visitor, Object argument) {
        return visitor.visitWrapper(this, argument);
    }

    public Object applyTransformer(ClauseVisitor visitor, Object argument) {
        return visitor.visitWrapper(this, argument);
    }
}
