/*
 * Cons cell for lists: an element and a tail, chained through nested ListTerms and ended by Nil
 * or, for an improper list, by another term. flatten turns a chain into a TermList for rendering,
 * and toString gives bracketed list syntax.
 */
package com.quarilix.verifier.clause;

import java.util.ArrayList;
import java.util.List;

/**
 * A list is represented as a binary '.' structure of element and tail.
 */
public class ListTerm extends BinaryTerm {
    public ListTerm(Term head, Term body) {
        super(".", head, body);
    }

    public Term getElement() {
        return getArg(0);
    }

    public Term getTail() {
        return getArg(1);
    }

    /**
     * Walks the tail chain without dereferencing and collects each element; a nested-list element
     * after the first is replaced by its own flattened TermList, while the first is added as is.
     * An improper tail becomes a final element. Example: [a,[b,c]|d] gives a, a TermList of b,c,
     * then d.
     */
    public TermList flatten() {
        List flat = new ArrayList();
        Term element = getArg(0);
        if (element != null) {
            flat.add(element);
        }
        Term body = getArg(1);
        // Stops on Nil; a null tail also stops the loop through the else branch without adding
        // anything.
        while (!(body instanceof Nil)) {
            if (body instanceof ListTerm) {
                element = ((ListTerm)body).getArg(0);
                body = ((ListTerm)body).getArg(1);
                if (element != null) {
                    if (element instanceof ListTerm) {
                        flat.add(((ListTerm)element).flatten());
                    } else {
                        flat.add(element);
                    }
                }
            } else {
                if (body != null) {
                    flat.add(body);
                }
                break;
            }
        }
        Term[] terms = new Term[flat.size()];
        for (int idx = 0; idx < terms.length; idx++) {
            terms[idx] = (Term) flat.get(idx);
        }
        return new TermList(terms);
    }

    /**
     * Prints [a,b] for a chain ended by Nil and [a,b|t] when the last tail is neither Nil nor a
     * ListTerm.
     */
    public String toString() {
        Term element = getArg(0);
        Term body = getArg(1);
        StringBuffer buff = new StringBuffer("[" + formatArg(element));
        while(true) {
            if (body instanceof Nil) {
                buff.append("]");
                break;
            }
            else if (body instanceof ListTerm) {
                element = ((ListTerm) body).getArg(0);
                body = ((ListTerm) body).getArg(1);
                buff.append("," + formatArg(element));
            }
            else {
                buff.append("|" + formatArg(body) + "]");
                break;
            }
        }
        return buff.toString();
    }

    public Object applyVisitor(TermVisitor visitor, Object argument) {
        return visitor.visitCons(this, argument);
    }

    public Object applyTransformer(ClauseVisitor visitor, Object argument) {
        return visitor.visitCons(this, argument);
    }
}
