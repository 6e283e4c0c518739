/*
 * Built-in rerun asks the session's rule runner to run again the rule set at the path given by its
 * string argument. It passes the current interpreter and a true flag, and maps the boolean outcome
 * to MATCHED or FAILED.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.StringTerm;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;

class RerunPredicate extends BuiltinClause
{
    public static final String RERUN_NAME = "rerun";

    RerunPredicate()
    {
        super(RERUN_NAME);
    }

    RerunPredicate(final Term[] args)
    {
        super(RERUN_NAME, args);
    }

    public Structure withArgs(final Term[] args)
    {
        return new RerunPredicate(args);
    }

    public MatchResult getCost(final InferenceContext db)
    {
        // Argument 0 must be a string term; any other term fails the cast.
        final StringTerm st = (StringTerm) getArg(0);
        final String ruleSetPath = st.getText();
        final MatchResult result;
        final boolean success = db.getInterpreter().getSession().getRuleRunner().rerun(db.getInterpreter(),
            ruleSetPath, true);

        if (success)
        {
            result = MatchResult.MATCHED;
        }
        else
        {
            result = MatchResult.FAILED;
        }

        return result;
    }
}
