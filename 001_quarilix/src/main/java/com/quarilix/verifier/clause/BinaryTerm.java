package com.quarilix.verifier.clause;

/**
 * A BinaryTerm is a structure formed of two terms and a binary functor.
 */
public class BinaryTerm extends Structure {
    /**
     * The left side is argument 0 and the right side is argument 1.
     */
    public BinaryTerm(String functor, Term head, Term body) {
        super(functor, head, body);
    }

    public Term getLeft() {
        return getArg(0);
    }

    public Term getRight() {
        return getArg(1);
    }
}
