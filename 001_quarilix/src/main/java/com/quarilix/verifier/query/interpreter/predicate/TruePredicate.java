/*
 * Built-in goal true that always succeeds: getCost returns MATCHED without reading the context.
 * withArgs returns this prototype, since no arguments are stored.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;

public class TruePredicate extends BuiltinClause
{
    public static final String TRUE_NAME = "true";

    TruePredicate()
    {
        super(TRUE_NAME);
    }

    public Structure withArgs(final Term[] args)
    {
        // Supplied arguments are ignored, so one instance serves every call.
        return this;
    }

    public MatchResult getCost(final InferenceContext db)
    {
        return MatchResult.MATCHED;
    }
}
