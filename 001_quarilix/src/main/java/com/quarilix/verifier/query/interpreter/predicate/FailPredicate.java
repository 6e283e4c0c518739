/*
 * Built-in goal fail that never succeeds: getCost answers FAILED whatever the inference context
 * holds. withArgs hands back this same prototype, because the goal keeps no arguments.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;

public class FailPredicate extends BuiltinClause
{

    public static final String FAIL_NAME = "fail";

    /**
     * Constructor for fail/0 prototype.
     */
    FailPredicate()
    {
        super(FAIL_NAME);
    }

    /**
     * {@inheritDoc}
     */
    public Structure withArgs(final Term[] args)
    {
        // Any supplied arguments are ignored, so one shared instance serves every call.
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public MatchResult getCost(final InferenceContext db)
    {
        return MatchResult.FAILED;
    }
}
