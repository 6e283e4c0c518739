/*
 * Solves a goal for its first solution through the symbol table's solveFirst, passing argument 0
 * as the goal and argument 1 as the template, and matches that solution against argument 2.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;

public class FindFirstPredicate extends BuiltinClause {
  public static final String FIND_FIRST_NAME = "find_first";

  FindFirstPredicate() {
    super(FIND_FIRST_NAME, 3);
  }

  FindFirstPredicate(Term args[]) {
    super(FIND_FIRST_NAME, args);
    NdAssert.assertEquals(args.length, 3);
  }

  public Structure withArgs(Term[] args) {
    return new FindFirstPredicate(args);
  }

  public MatchResult getCost(InferenceContext db) {
    Term goal = getArg(0);
    Term template = getArg(1);
    Term answer = getArg(2);
    Term sol = db.getInterpreter().getSymbolTable().solveFirst(db.getInterpreter(), goal, template, db.getCallback());

    // A solution that does not unify with argument 2 reports FAILED; only a unifying one is passed
    // to matchArg.
    if (sol.unifies(answer)) {
      matchArg(2, sol, db);
      return MatchResult.MATCHED;
    } else {
      return MatchResult.FAILED;
    }
  }
}
