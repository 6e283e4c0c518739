package com.quarilix.verifier.clause;

import com.quarilix.verifier.query.interpreter.inference.GoalStack;

/**
 * An AtomicTerm is one for which matches may be defined without
 * considering the arguments (atom, value, var, etc).
 */
public abstract class AtomicTerm extends Term {
    public abstract String getName();
    
    /**
     * Matching compares exact runtime classes, so a subclass never matches its parent or a sibling
     * class here.
     */
    public boolean matchesShallow(Term term, GoalStack gs) {
        return this.getClass() == term.getClass();
    }

    /**
     * If matchesShallow fails, attempt the match
     * on the other side.  (to cover all permutations)
     */
    public boolean unifyTerm(Term term, GoalStack gs) {
        return matchesShallow(term, gs) ? true : term.matchesShallow(this, gs);
    }


    /**
     * Passes a null goal stack, so every override of matchesShallow must accept a null stack.
     */
    public boolean isEqualTo(Term term) {
        return(term instanceof AtomicTerm && matchesShallow(term, null));
    }
    
    /*package*/Atom toList() {
        // Wraps this term as the one-element list [this].
        return new ListTerm(this, Nil.NIL);
    }
}
