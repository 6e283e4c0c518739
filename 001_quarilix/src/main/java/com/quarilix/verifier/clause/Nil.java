/*
 * End-of-list atom; the shared NIL instance is named [], and other names can be given through the
 * one-argument constructor.
 */
package com.quarilix.verifier.clause;

/**
 * The Nil signifies the end of a list
 */
public class Nil extends Atom {
    public Nil(String nil) {
        super(nil);
    }

    public Nil() {
        this("[]");
    }

    public Object applyVisitor(TermVisitor visitor, Object argument) {
        return visitor.visitNil(this, argument);
    }

    public Object applyTransformer(ClauseVisitor visitor, Object argument) {
        return visitor.visitNil(this, argument);
    }

    /**
     * Shared terminator, used as the tail by AtomicTerm.toList.
     */
    public static final Nil NIL = new Nil();
}
