/*
 * Base for built-in terms: each subclass must supply its own cost for an inference context, and
 * isBuiltin always reports true.
 */
package com.quarilix.verifier.clause;

import com.quarilix.verifier.query.interpreter.inference.InferenceContext;

public abstract class BuiltinTerm extends StringTerm {

    public BuiltinTerm(String name) {
        super(name);
    }

    public abstract MatchResult getCost(InferenceContext env);

    public boolean isBuiltin() {
        return true;
    }
}
