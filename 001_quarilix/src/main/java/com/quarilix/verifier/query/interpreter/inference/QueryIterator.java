/*
 * Declares no members beyond a constructor that passes its arguments straight to
 * DefaultInferenceContext, so answer iteration is entirely inherited, and a change there alters
 * this class too.
 */
package com.quarilix.verifier.query.interpreter.inference;

import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.query.interpreter.QueryContext;

/**
 * Iterator over the answers of a top-level query, one proof per nextAnswer call. The search itself is the depth-first
 * backward chaining of {@link DefaultInferenceContext}.
 */
public class QueryIterator extends DefaultInferenceContext {

    public QueryIterator(QueryContext q, Rule goal, InferenceContext parentContext,
            final NdStaticVerifierCallback callback) {
        super(q, goal, parentContext, callback);
    }
}
