/*
 * Wraps a branch annotation as a term so that annotation data can take part in clause matching and
 * visiting. The atom's name comes from the annotation's DISPLAY_NAME entry, and the slot, type-tag
 * and AST accessors forward to that same annotation. Hashing, equals and isEqualTo rest on the
 * annotation alone, so two instances over equal annotations count as the same term.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.er.NdExternalAstNode;

public class AnnotatedTerm extends Atom implements NdFact {
    private final NdBranchAnnotation annotation;

    public AnnotatedTerm(final NdBranchAnnotation annotation) {
        // The cast assumes the DISPLAY_NAME entry holds a String or null; any other type throws
        // ClassCastException before the field is set.
        super((String) annotation.get("DISPLAY_NAME"));
        this.annotation = annotation;
    }


    public NdFact getAnnotation() {
        return annotation;
    }

    public String getLabel() {
        return (String) annotation.get("label");
    }

    public Object getSlot(String slot) {
        return annotation.getSlot(slot);
    }

    public String getTypeTagNameSlot() {
        return annotation.getTypeTagNameSlot();
    }

    public long getTypeTagSlot() {
        return annotation.getTypeTagSlot();
    }

    public NdExternalAstNode getAstNode() {
        return annotation.getAstToken();
    }

    /**
     * Calls annotation.getSlot with the same argument as getSlot, so both return the same value.
     */
    public Object getNamedSlot(String slot) {
        return annotation.getSlot(slot);
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public NdExternalAstNode getAstToken() {
        return annotation.getAstToken();
    }


    /**
     * visitTerm is the Atom overload, so visitors treat this term as a plain atom.
     */
    public Object applyVisitor(TermVisitor visitor, Object arg) {
        return visitor.visitTerm(this, arg);
    }

    public Object applyTransformer(ClauseVisitor visitor, Object arg) {
        return visitor.visitTerm(this, arg);
    }

    /**
     * The display name inherited from Atom is left out of the hash, which keeps it consistent with
     * equals below.
     */
    public int hashCode() {
        return annotation.hashCode();
    }

    public boolean isEqualTo(Term term) {
        return equals(term);
    }

    /**
     * Only another AnnotatedTerm can be equal, so a plain Atom with the same name compares as
     * false.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof AnnotatedTerm) {
            AnnotatedTerm annotated = (AnnotatedTerm) o;
            result = annotation.equals(annotated.annotation);
        }

        return result;
    }
}
