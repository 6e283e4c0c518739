/*
 * Adds no behavior of its own: the constructor hands the query context, goal rule, parent context
 * and callback unchanged to DefaultInferenceContext, which runs the whole search.
 */
package com.quarilix.verifier.query.interpreter.inference;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.query.interpreter.QueryContext;

/**
 * Inference run for the goal of a built-in predicate that collects all its solutions, such as find_set. The search itself is the depth-first
 * backward chaining of {@link DefaultInferenceContext}.
 */
public class Inference extends DefaultInferenceContext {

    public Inference(QueryContext q, Rule goal, InferenceContext parentContext,
            final NdStaticVerifierCallback callback) {
        super(q, goal, parentContext, callback);
    }
}
