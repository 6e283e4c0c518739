/*
 * A logic variable that is unbound while its binding points to itself. matchesShallow binds it and
 * records it on the goal stack, and reset restores the unbound state. deref follows the binding
 * chain to the first unbound variable or non-variable term, and describe, toString and isEqualTo
 * all look through that chain.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.predicate.NdScopedTerm;
import com.quarilix.verifier.query.interpreter.inference.GoalStack;

public class Variable extends Term {
    /**
     * The self-reference marks the unbound state, and isUnbound tests exactly this.
     */
    private Term binding = this;
    private final NdScopedTerm constraint;

    public Variable() {
        constraint = null;
    }

    public Variable(final NdScopedTerm scopedTerm) {
        constraint = scopedTerm;
    }

    public NdScopedTerm getConstraint() {
        return constraint;
    }

    public Term getBinding() {
        return binding;
    }

    public int getKind() {
        return -1;
    }


    final boolean isUnbound() {
        return binding == this;
    }

    public Term deref() {
        return isUnbound() ? this : binding.deref();
    }

    /**
     * Always succeeds: it overwrites the binding and pushes this variable, so every binding made
     * here lands on the stack.
     */
    public boolean matchesShallow(final Term value, GoalStack stack) {
        binding = value;
        stack.push(this);
        return true;
    }

    public void reset() {
        binding = this;
    }

    boolean unifyTerm(Term term, GoalStack stack) {
        // When unbound, binding is this, so the variable binds itself to term. When bound, the
        // call goes to the term one link away, not to the dereferenced end of the chain.
        return this.binding.matchesShallow(term, stack);
    }

    /**
     * True only when both sides dereference to the same object.
     */
    public boolean isEqualTo(Term term) {
        return deref() == term.deref();
    }

    public String describe() {
        Term term = deref();
        return (term instanceof Variable) ? null : term.describe();
    }

    protected String formatId() {
        return "_" + Integer.toHexString(hashCode());
    }

    /**
     * Returns the text of the bound term, or an identifier
     * when this variable is unbound.
     *
     * @return the text of the <code>Term</code>.
     */
    public String toString() {
        // An unbound variable prints as an underscore followed by its hash code in hex.
        return isUnbound() ? formatId() : deref().toString();
    }

    public Object applyVisitor(TermVisitor visitor, Object arg) {
        return visitor.visitVariable(this, arg);
    }

    public Object applyTransformer(ClauseVisitor visitor, Object arg) {
        return visitor.visitVariable(this, arg);
    }
}
