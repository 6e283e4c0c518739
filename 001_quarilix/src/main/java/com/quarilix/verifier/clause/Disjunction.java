/*
 * Represents an alternation of terms under the functor "|". An integer constant matches it when
 * any alternative holds that integer. containsInteger scans the arguments in order, and
 * matchesShallow sends integer constants there and any other term to Structure's name-and-arity
 * check. unifyTerm then unifies argument by argument, or hands the decision to the target's
 * matchesShallow when the shallow check fails.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.query.interpreter.inference.GoalStack;

public class Disjunction extends Structure {
    public Disjunction(final Term[] terms) {
        super("|", terms);
    }

    public String toString() {
        return formatTerm();
    }

    /**
     * Every argument must be a ConstantTermClause wrapping an NdConstantInteger, or a cast throws.
     * Example: alternatives 1, 3, 7 with intval 3 stop at index 1 and return true; with intval 4
     * the loop runs out and returns false.
     */
    public boolean containsInteger(long intval) {
        boolean result = false;
        final int arity = super.arity();
        integerative:
                for (int i = 0; i < arity; ++i) {
                    ConstantTermClause arg = (ConstantTermClause) getArg(i);
                    long value = ((NdConstantInteger) arg.getTerm()).getValue();
                    if (value == intval) {
                        result = true;
                        break integerative;
                    }
                }

        return result;
    }

    public boolean matchesShallow(final Term target, GoalStack stack) {
        // Only integer constants take this path; string or logical constants go to the Structure
        // check.
        if (target instanceof ConstantTermClause && ((ConstantTermClause) target).getTerm() instanceof NdConstantInteger) {
            long intval = ((NdConstantInteger) ((ConstantTermClause) target).getTerm()).getValue();
            return containsInteger(intval);
        }
        return super.matchesShallow(target, stack);
    }

    public boolean unifyTerm(final Term target, GoalStack stack) {
        boolean result = true;
        // Any ConstantTermClause target returns the shallow answer directly and never reaches the
        // argument loop.
        if (target instanceof ConstantTermClause) {
            return matchesShallow(target, stack);
        }

        if (matchesShallow(target, stack)) {
            final int arity = super.arity();
            argumental:
                    for (int i = 0; i < arity; ++i) {
                        // getArg dereferences both sides before they are unified. Bindings made
                        // for earlier arguments stay on the stack after a failure.
                        if (!getArg(i).unify(((Structure) target).getArg(i), stack)) {
                            result = false;
                            break argumental;
                        }
                    }
        } else {
            // When names or arities differ the target decides; an unbound Variable target accepts
            // by binding itself to this disjunction.
            return target.matchesShallow(this, stack);
        }

        return result;
    }

    public Object applyVisitor(TermVisitor visitor, Object arg) {
        return visitor.visitDisjunction(this, arg);
    }

    public Object applyTransformer(ClauseVisitor visitor, Object arg) {
        return visitor.visitDisjunction(this, arg);
    }
}
