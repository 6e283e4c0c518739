/*
 * Only forwards its four constructor arguments, the query context, goal, parent context and
 * callback, to DefaultInferenceContext; it overrides nothing, so every behavior it shows is
 * inherited.
 */
package com.quarilix.verifier.query.interpreter.inference;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.query.interpreter.QueryContext;

/**
 * Inference context that built-in predicates evaluate against when a pattern is applied to a flow state. The search itself is the depth-first
 * backward chaining of {@link DefaultInferenceContext}.
 */
public class InferenceContextImpl extends DefaultInferenceContext {

    public InferenceContextImpl(QueryContext q, Rule goal, InferenceContext parentContext,
            final NdStaticVerifierCallback callback) {
        super(q, goal, parentContext, callback);
    }
}
