/*
 * Represents an 'and' of two goals as a binary ',' structure whose right side may nest further
 * conjunctions, forming a right-leaning chain.
 */
package com.quarilix.verifier.clause;

/**
 * A conjunction is represented as a binary structure with the ',' functor.
 */
public class Conjunction extends BinaryTerm {
    public Conjunction(Term head, Term body) {
        super(",", head, body);
    }

    /**
     * Walks the right-leaning chain, dereferencing each step, and joins the left sides with
     * commas; the last right side that is not a conjunction is appended through its own toString.
     * Example: (a,(b,c)) renders as a,b,c.
     */
    public String renderChain() {
        Term head = getLeft().deref();
        Term body = getRight().deref();
        StringBuffer buff = new StringBuffer(formatArg(head));
        while (body instanceof Conjunction) {
            head = ((Conjunction) body).getLeft().deref();
            body = ((Conjunction) body).getRight().deref();
            buff.append("," + formatArg(head));
        }
        buff.append("," + body);
        return buff.toString();
    }

    public String toString() {
        return formatTerm();
    }

    public Object applyVisitor(TermVisitor visitor, Object argument) {
        return visitor.visitPair(this, argument);
    }

    public Object applyTransformer(ClauseVisitor visitor, Object argument) {
        return visitor.visitPair(this, argument);
    }
}
