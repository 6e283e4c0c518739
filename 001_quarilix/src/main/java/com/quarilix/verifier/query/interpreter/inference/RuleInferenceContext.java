/*
 * A type of its own with no added state or methods: the constructor forwards the query context,
 * goal rule, parent context and callback to DefaultInferenceContext, which does all the work.
 */
package com.quarilix.verifier.query.interpreter.inference;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.query.interpreter.QueryContext;

/**
 * Inference context for a sub-goal solved by a built-in predicate, such as the goal of find_all. The search itself is the depth-first
 * backward chaining of {@link DefaultInferenceContext}.
 */
public class RuleInferenceContext extends DefaultInferenceContext {

    public RuleInferenceContext(QueryContext q, Rule goal, InferenceContext parentContext,
            final NdStaticVerifierCallback callback) {
        super(q, goal, parentContext, callback);
    }
}
