/*
 * Collects every answer of a goal into a list term and matches that list against the third
 * argument. getCost pairs arguments 0 and 1 into a Rule and runs it in a new RuleInferenceContext
 * that shares the caller's interpreter and callback. It pulls answers until nextAnswer returns
 * null, then turns them into a cons list with buildList.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.clause.Atom;
import com.quarilix.verifier.clause.ListTerm;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.Nil;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;
import com.quarilix.verifier.query.interpreter.inference.RuleInferenceContext;

import java.util.ArrayList;
import java.util.List;

public class FindAllPredicate extends BuiltinClause {
  public static final String FIND_ALL_NAME = "find_all";

  FindAllPredicate() {
    super(FIND_ALL_NAME, 3);
  }

  FindAllPredicate(Term args[]) {
    super(FIND_ALL_NAME, args);
    NdAssert.assertEquals(args.length, 3);
  }

  public Structure withArgs(Term[] args) {
    return new FindAllPredicate(args);
  }

  // Builds the list term from the last element back to the first.
  private Term buildList(List list) {
    int i = list.size();
    Atom ret;
    if (i == 0) {
      ret = Nil.NIL;
    } else {
      // With [a, b, c]: the size is 3, so the last element c gives [c], then b and a are prepended
      // in turn, giving [a, b, c] in the original order.
      i--;
      Term last = (Term) list.get(i--);
      ret = new ListTerm(last, Nil.NIL);
      while (i >= 0) {
        ret = new ListTerm(((Term) list.get(i--)), ret);
      }
    }
    return ret;
  }

  public MatchResult getCost(InferenceContext db) {
    Rule goal = new Rule(getArg(0), getArg(1));
    InferenceContext c2 = new RuleInferenceContext(db.getInterpreter(), goal, null, db.getCallback());
    Term result = c2.nextAnswer();
    // No answer at all, or a first answer equal to Atom.NO, fails instead of producing an empty
    // list.
    if (result == null || Atom.NO.isEqualTo(result)) {
      return MatchResult.FAILED;
    }

    List l = new ArrayList();
    // Answers are kept in the order nextAnswer yields them, with duplicates included.
    while (result != null) {
      l.add(result);
      result = c2.nextAnswer();
    }

    Term retVal = buildList(l);
    matchArg(2, retVal, db);
    return MatchResult.MATCHED;
  }
}
