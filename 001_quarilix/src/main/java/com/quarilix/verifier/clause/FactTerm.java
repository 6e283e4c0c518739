/*
 * Adapts a state vertex into an atom named after its AST token's display name, so the vertex can
 * take part in term matching and visitors. NdFact queries (slots, annotations, type tags, AST
 * token) are forwarded to the wrapped vertex.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.er.NdExternalAstNode;

/**
 * A FactTerm is an atom that wraps a state vertex.
 */
public class FactTerm extends Atom implements NdFact {
    private final NdStateVertex vertex;

    public FactTerm(NdStateVertex factNode) {
        super(factNode.getAstToken().getDisplayName());
        this.vertex = factNode;
    }


    public NdFact getFact() {
        return vertex;
    }

    /**
     * The "type" slot reads the EXPR_VAR annotation, which must be an NdModelVariable, and returns
     * its type name, or null when the annotation is absent; every other slot name goes straight to
     * the vertex.
     */
    public Object getSlot(String slot) {
        Object val;
        if (slot.equals("type")) {
            val = vertex.getAnnotation("EXPR_VAR");
            if (val != null) {
                val = ((NdModelVariable) val).getType().getTypeName();
            }
        }
        else {
            val = vertex.getSlot(slot);
        }
        return val;
    }

    public String getTypeTagNameSlot() {
        return vertex.getTypeTagNameSlot();
    }

    public long getTypeTagSlot() {
        return vertex.getTypeTagSlot();
    }

    public NdExternalAstNode getAstNode() {
        return vertex.getAstToken();
    }

    public Object getAnnotation(String annotation) {
        return vertex.getAnnotation(annotation);
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public NdExternalAstNode getAstToken() {
        return vertex.getAstToken();
    }

    public Object applyVisitor(TermVisitor visitor, Object argument) {
        return visitor.visitLiteral(this, argument);
    }

    public Object applyTransformer(ClauseVisitor visitor, Object argument) {
        return visitor.visitLiteral(this, argument);
    }
    
    /**
     * Hashes by AST token, matching equals, which compares tokens rather than names.
     */
    public int hashCode() {
        return vertex.getAstToken().hashCode();
    }

    /**
     * Defers to equals, so two terms are equal when they share an AST token, even if their names
     * differ.
     */
    public boolean isEqualTo(Term term) {
        return this.equals(term);
    }

    // facts are equal when they share the same AST token
    public boolean equals(Object obj) {
        // The || binds tighter than ?:, so the test is (same object or any NdFact); in that case
        // equality is identity of AST tokens, which means a FactTerm can equal a PropertyTerm with
        // the same token, and anything else falls to the superclass.
        return this == obj
                || obj instanceof NdFact
                ? getAstToken() == ((NdFact)obj).getAstToken()
                : super.equals(obj);
    }
}
