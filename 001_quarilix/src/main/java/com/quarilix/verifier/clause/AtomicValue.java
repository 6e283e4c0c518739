package com.quarilix.verifier.clause;

import com.quarilix.verifier.query.interpreter.inference.GoalStack;

/**
 * A leaf wrapping an arbitrary object. The value must be non-null, because getName and describe
 * call toString on it.
 */
public class AtomicValue extends AtomicTerm {
    private final Object value;

    public AtomicValue(final Object value) {
        this.value = value;
    }

    public String getName() {
        return value.toString();
    }


    public Object getValue() {
        return value;
    }

    public boolean matchesShallow(Term target, GoalStack stack) {
        // Matches when the value's text equals the target's describe() text. An unbound Variable
        // describes as null, so it never matches here.
        return value.toString().equals(target.describe());
    }

    public final int getKind() {
        return 0;
    }


    public String describe() {
        return value.toString();
    }

    public Object applyVisitor(TermVisitor visitor, Object arg) {
        return visitor.visitObjectValue(this, arg);
    }

    public Object applyTransformer(ClauseVisitor clauseVisitor, Object arg) {
        return clauseVisitor.visitObjectValue(this, arg);
    }
}
