package com.quarilix.verifier.clause;

import com.quarilix.verifier.query.interpreter.inference.InferenceContext;
import com.quarilix.verifier.query.interpreter.inference.GoalStack;

/**
 * A Term is anything that is the normal fundamental constituent
 * of a clause.  The definition isn't necessarily crisp, so a Term can
 * be an atom, a structure, a closure... anything that can naturally represent a predicate.
 * <p>
 * To distinguish variations, getKind() may be called.
 */
public abstract class Term implements Cloneable {
    /**
     * Kind codes for atomic categories are negative; KIND_NONE is zero.
     */
    public static final int KIND_SET = -5;
    public static final int KIND_SYMBOL = -4;
    public static final int KIND_VALUE = -3;
    public static final int KIND_VARIABLE = -2;
    public static final int KIND_ATOM = -1;
    public static final int KIND_NONE = 0;

    public abstract int getKind();

    public boolean isCompound() {
        return false;
    }

    public int arity() {
        return 0;
    }

    public Term getArg(int idx) {
        return null;
    }

    public abstract Object applyVisitor(TermVisitor visitor, Object argument);

    public abstract Object applyTransformer(ClauseVisitor visitor, Object argument);

    public Term deref() {
        return this;
    }

    /**
     * Package-private, so only terms in this package can define matching.
     */
    abstract boolean matchesShallow(Term clause, GoalStack gs);

    /**
     * Determine whether this clause matches that.
     * Both clauses are expected to be deref'ed.
     * @param clause The other clause, which may be of the same type.
     * @return true if the two clauses could match under some circumstance within
     * this execution stack as it currently exists.
     */
    abstract boolean unifyTerm(Term clause, GoalStack gs);

    /**
     * Both sides are dereferenced here, so unifyTerm implementations always receive resolved
     * terms.
     */
    public final boolean unify(Term term, GoalStack gs) {
        // if there is a meaningful deref chain,
        // use deref'ed clause
        return deref().unifyTerm(term.deref(), gs);
    }

    /**
     * Initialize the term. Should be overridden only if relevant.
     */
    public void reset() {
        // Default does nothing
    }

    public abstract boolean isEqualTo(Term term);

    /**
     * Retrieve the effective term.
     *
     * @return this term
     */
    public Term resolve() {
        return this;
    }

    /**
     * Clauses other than rules dereference directly to themselves.
     * @return the head, if this is a rule whose body predicate is "true";
     * the Clause itself, if not a rule or if an unusual rule.
     */
    Term unwrapHead() {
        return this;
    }

    boolean isRule() {
        return false;
    }

    /**
     * Uses a fresh goal stack and pops it back to zero before returning, so only the yes or no
     * answer leaves this method. Calls on the same term run one at a time.
     */
    public synchronized boolean unifies(Term clause) {
        GoalStack gs = new GoalStack();
        boolean ret = unify(clause, gs);
        gs.popDown(0);
        return ret;
    }

    public abstract String describe();

    /**
     * A speedy way of testing whether a Term is built-in.
     *
     * @return MatchResult.NOT_BUILT_IN
     */
    public final MatchResult getDefaultCost() {
        return MatchResult.NOT_BUILT_IN;
    }

    public MatchResult getCost(InferenceContext env) {
        return MatchResult.NOT_BUILT_IN;
    }

    public boolean isBuiltin() {
        return false;
    }
}
