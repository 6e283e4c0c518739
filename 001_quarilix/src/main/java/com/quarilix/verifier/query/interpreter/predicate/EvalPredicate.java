/*
 * Implements a four-argument built-in that applies an arithmetic or comparison operator to two
 * constant operands and matches the outcome against the fourth argument. getCost checks the
 * argument kinds and picks the operation from the first character of the operator text. The
 * arithmetic itself is handed to the formula evaluator taken from the inference context. Only when
 * that succeeds is the value wrapped in a ConstantTermClause and matched into argument 3. Every
 * failure path prints to standard error and reports FAILED rather than throwing.
 */
package com.quarilix.verifier.query.interpreter.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.clause.ConstantTermClause;
import com.quarilix.verifier.clause.MatchResult;
import com.quarilix.verifier.clause.Structure;
import com.quarilix.verifier.clause.StringTerm;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdFormulaEvaluator;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.query.interpreter.BuiltinAware;
import com.quarilix.verifier.query.interpreter.inference.BuiltinClause;
import com.quarilix.verifier.query.interpreter.inference.InferenceContext;

public class EvalPredicate extends BuiltinClause
    implements BuiltinAware {
  public static final String EVAL_NAME = "eval";
  /**
   * Results of the '?' three-way comparison: 0 for equal, 1 for greater, -1 for less.
   */
  private static final NdConstantTerm SIGN_EQUAL = NdConstantInteger.zero;
  private static final NdConstantTerm SIGN_GREATER = NdConstantInteger.one;
  private static final NdConstantTerm SIGN_LESS = NdConstantInteger.minusOne;

  /**
   * Fixes the arity at four without supplying arguments.
   */
  EvalPredicate() {
    super(EVAL_NAME, 4);
  }

  /**
   * Argument order is operator, left operand, right operand, result; the assert enforces exactly
   * four.
   */
  EvalPredicate(Term args[]) {
    super(EVAL_NAME, args);
    NdAssert.assertEquals(args.length, 4);
  }

  public Structure withArgs(Term[] args) {
    return new EvalPredicate(args);
  }

  public MatchResult getCost(InferenceContext db) {
    Term termOp = getArg(0);
    Term termLeft = getArg(1);
    Term termRight = getArg(2);

    MatchResult result = MatchResult.MATCHED;

    // The operator must be a StringTerm and both operands ConstantTermClause instances; any other
    // term kind fails here without reaching the evaluator.
    if (!(termOp instanceof StringTerm) || !(termLeft instanceof ConstantTermClause) ||
        !(termRight instanceof ConstantTermClause)) {
      System.err.println("bad arithmetic operation (" + termOp + "): " + termLeft + "," + termRight);
      result = MatchResult.FAILED;
    } else {
      String operation;
      NdConstantTerm left;
      NdConstantTerm right;
      NdConstantTerm value;

      operation = ((StringTerm) termOp).getText();
      left = ((ConstantTermClause) termLeft).getTerm();
      right = ((ConstantTermClause) termRight).getTerm();

      NdFormulaEvaluator evaluator = db.getFormulaEvaluator();
      char opClass;
      // Only the first character selects the operation, so trailing characters are ignored and
      // "+x" acts as "+".
      opClass = operation.charAt(0);
      try {
        switch (opClass) {
          // An unknown operator character sets FAILED and a null value, so the match step below is
          // skipped.
          default:
            System.err.println("bad arithmetic operation <" + opClass + "> on " + left + " and " + right);
            result = MatchResult.FAILED;
            value = null;
            break;

          case 43: // '+'
            value = evaluator.add(left, right);
            break;

          case 45: // '-'
            value = evaluator.sub(left, right);
            break;

          case 42: // '*'
            value = evaluator.mul(left, right);
            break;

          case 47: // '/'
            value = evaluator.div(left, right);
            break;

          case 37: // '%'
            // '%' is routed to the evaluator's divInt.
            value = evaluator.divInt(left, right);
            break;

          case 63: // '?'
            // three-way comparison: -1, 0 or 1
            NdConstantLogical compareBool = evaluator.lt(left, right);
            NdConstantLogical compareEqBool = evaluator.eq(left, right);

            // Less is tested before equality: with left 3 and right 5, lt is true, giving -1; with
            // 5 and 5, lt is false and eq is true, giving 0; otherwise the result is 1.
            if (compareBool == NdConstantLogical.trueValue) {
              value = SIGN_LESS;
            } else if (compareEqBool == NdConstantLogical.trueValue) {
              value = SIGN_EQUAL;
            } else {
              value = SIGN_GREATER;
            }
            break;

          case 62: // '>'
            // '>' and '<' yield the evaluator's logical constant rather than a sign value.
            value = evaluator.gt(left, right);
            break;

          case 60: // '<'
            value = evaluator.lt(left, right);
            break;
        }
      } catch (NdFormulaException e) {
        // An evaluator exception becomes FAILED, and value is set on this path so it is assigned
        // before the check below.
        System.err.println("Evaluation error <" + opClass + "> on " + left + " and " + right);
        result = MatchResult.FAILED;
        value = null;
      }

      // Only a successful evaluation reaches matchArg, and matchArg's result becomes the
      // predicate's result.
      if (result == MatchResult.MATCHED) {
        result = matchArg(3, new ConstantTermClause(value), db);
      }
    }

    return result;
  }
}
