/*
 * Turns a conjunction of relational predicates into a convex shape: a hyper-cube of per-variable
 * intervals together with a polyhedron of linear constraints. As a formula visitor it keeps an
 * operand stack. Leaves push one-element term lists, arithmetic nodes combine or rescale them, and
 * each relational predicate replaces its two operands with one constraint, either linear or
 * interval. Conjunction nodes leave the stack untouched so constraints pile up, while an
 * unsupported node clears the stack and throws. After the traversal, getConvex drains the stack,
 * intersects intervals per variable and merges the linear constraints into one polyhedron.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.formula.NdFormulaHelper;
import com.quarilix.verifier.cfa.spatial.intervals.NdAbstractIntervalConstraint;
import com.quarilix.verifier.cfa.spatial.intervals.NdBooleanInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdDateInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdDurationInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdEnumeratedTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntegerInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntervalConstraint;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntervalHelper;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntervalType;
import com.quarilix.verifier.cfa.spatial.intervals.NdMoneyInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdRealInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdReferenceTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdStringInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdStringIntervalDomain;
import com.quarilix.verifier.cfa.spatial.intervals.NdStringIntervalFactory;
import com.quarilix.verifier.cfa.spatial.intervals.NdTimeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdTimeStampInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableBooleanInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableDateInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableDurationInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableEnumeratedTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableIntegerInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableMoneyInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableRealInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableStringInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableTimeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableTimeStampInterval;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdImplicitDef;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdIncompatibleDimensionException;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraException;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraFactory;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivIntFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdArithmeticalModFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdArithmeticalSubFormula;
import com.quarilix.verifier.predicate.NdConjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdConsequentFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantEnumeratedItem;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantRangeFormula;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantReasonCode;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdDisjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdFunctionFormula;
import com.quarilix.verifier.predicate.NdIndexedFormula;
import com.quarilix.verifier.predicate.NdIntersectionNaryFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalExistsFormula;
import com.quarilix.verifier.predicate.NdLogicalForallFormula;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdQuantifiedFormula;
import com.quarilix.verifier.predicate.NdRelationalIntersection;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdRelationalSelectEvery;
import com.quarilix.verifier.predicate.NdRelationalUnion;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdRuleFormula;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.predicate.CompositeFormula;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdStack;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds convex shapes (hyper-cubes and polyhedra) from conjunctions of
 * relational predicates.
 */
public class NdConvexBuilder implements NdFormulaVisitor {
  /**
   * Display name of this builder; the trace calls in makeLinearConstraint use the same text as a
   * literal rather than this constant.
   */
  public static final String NAME = "Convex Builder"; // NON-NLS

  /**
   * Builds the intervals for one relational operator.
   */
  interface IntervalBuilder {

    /**
     * Text carried by the errors that StringOrNullBuilder throws from its unsupported methods; the
     * order builders repeat the same words as literals.
     */
    String UNSUPPORTED_MESSAGE = "Operator is not supported"; // $NON-NLS-1$

    /**
     * Consulted by makeIntervalConstraint before any factory method runs, so a type answered false
     * here never reaches a factory method of that builder; makeIntervalConstraint raises
     * NdConstraintNotSupportedException instead.
     */
    boolean supportsType(NdIntervalType type);

    /**
     * Each factory method returns the set of values v that satisfy "v op val", where op is the
     * operator this builder is registered under in intervalBuilders.
     */
    NdIntegerInterval integerInterval(long val);

    NdRealInterval realInterval(double val);

    NdMoneyInterval moneyInterval(NdConstantMoney val);

    NdEnumeratedTypeInterval enumeratedInterval(NdModelEnumeratedItemType val);

    NdTimeInterval timeInterval(NdConstantTime val);

    NdDateInterval dateInterval(NdConstantDate val);

    NdTimeStampInterval timeStampInterval(NdConstantTimeStamp val);

    NdDurationInterval durationInterval(NdConstantDuration val);

    NdBooleanInterval booleanInterval(boolean val);

    /**
     * String intervals are made relative to the variable's string domain, which the caller fetches
     * from the basis.
     */
    NdStringInterval stringInterval(NdStringIntervalDomain domain,
            NdConstantString val);

    /**
     * Receives the null or the not-null constant and answers with the matching reference interval.
     */
    NdReferenceTypeInterval nullInterval(NdConstantNull val);

  }

  /**
   * A class to normalize the constraints.
   */
  class NormalizedPredicate {
    /**
     * Named term that the normalized constraint bounds, taken from the left side of the predicate.
     */
    final NdNamedTerm variable;
    /**
     * Relational operator after normalization: the mirror of the original when the variable
     * appeared negated, unchanged otherwise.
     */
    final NdOperator operator;
    /**
     * Constant bound after normalization, negated where the recognized form requires it.
     */
    final NdConstantTerm constant;

    /**
     * Recognizes three left-hand shapes with a constant on the right: a bare variable, a negated
     * variable, and a variable plus a constant, negated or not. Example: -a > 100 becomes variable
     * a, constant -100, operator LESS, that is a < -100. Any other left side, or a right side that
     * is not a constant, raises NdConstraintNotSupportedException.
     */
    public NormalizedPredicate(NdRelationalPredicate predicate)
            throws NdFormulaException {
      // A constant right side is a precondition for every shape handled below.
      if (!(predicate.right instanceof NdConstantTerm))
        throw new NdConstraintNotSupportedException(null, predicate);
      if (predicate.left instanceof NdArithmeticalMinusFormula) {
        // -a > 100
        variable = (NdNamedTerm) predicate.left.getChildren()[0];
        // The negation goes through the enclosing builder's _context, so a NormalizedPredicate can
        // only be created from an NdConvexBuilder instance.
        constant = _context.getConstantFormulaEvaluator().negate(
                (NdConstantTerm) predicate.right);
        // Moving the sign off the variable flips the direction of the comparison, which
        // invertOperator supplies.
        operator = invertOperator(predicate.operator);
      } else if (predicate.left instanceof NdNamedTerm) {
        // a == 11
        variable = (NdNamedTerm) predicate.left;
        constant = (NdConstantTerm) predicate.right;
        operator = predicate.operator;
      }
      else if (predicate.left instanceof NdArithmeticalAddFormula) {
        NdArithmeticalAddFormula left = (NdArithmeticalAddFormula) predicate.left;
        NdFormula leftLeft = left.left;
        // In the -a + 100 form the variable sits under the unary minus; the constant is the right
        // addend as written and the operator is mirrored.
        if (leftLeft instanceof NdArithmeticalMinusFormula) {
          // -a + 100
          variable = (NdNamedTerm) leftLeft.getChildren()[0];
          constant = (NdConstantTerm) left.right;
          operator = invertOperator(predicate.operator);
        } else {
          // a + 100
          NdBaseObject.advAssert(leftLeft instanceof NdNamedTerm);
          variable = (NdNamedTerm) leftLeft;
          // In the a + 100 form the variable is the left addend; the constant becomes the negated
          // right addend and the operator is kept, so a left side a + 100 yields variable a and
          // constant -100.
          constant = _context.getConstantFormulaEvaluator().negate(
                  (NdConstantTerm) left.right);
          operator = predicate.operator;
        }

      } else
        throw new NdConstraintNotSupportedException(null, predicate);
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
      // Joins variable, operator and constant with single spaces, in that order.
      return (new StringBuffer()).append(variable.toString()).append(" ")
              .append(operator).append(" ").append(constant).toString();
    }

    /*
     * Invert the operator from left side. E.g. a>b <-> b<a
     */
    private NdOperator invertOperator(NdOperator op) {
      // Mirrors only the four order operators, for example GREATER becomes LESS; EQUAL, NOT_EQUAL
      // or any other operator fails the assertion and yields null.
      NdOperator ret;
      if (op == NdOperator.GREATER) {
        ret = NdOperator.LESS;
      } else if (op == NdOperator.GREATER_EQUAL) {
        ret = NdOperator.LESS_EQUAL;
      } else if (op == NdOperator.LESS_EQUAL) {
        ret = NdOperator.GREATER_EQUAL;
      } else if (op == NdOperator.LESS) {
        ret = NdOperator.GREATER;
      } else {
        ret = null;
        NdBaseObject.advAssert(false);
      }
      return ret;
    }

  }

  /**
   * Maps each operator to its IntervalBuilder. It is shared by all instances and filled once in
   * the static initializer; the raw types mean every lookup needs a cast.
   */
  private static Map intervalBuilders;
  /**
   * Maps the model type of a constant to its interval type; enumerated types are not keys and are
   * handled separately in toIntervalType.
   */
  private static Map intervalTypes;

  static {
    // Six operators get builders. NOT_EQUAL maps to StringOrNullBuilder, so disequality can only
    // be expressed for strings and references, and an operator absent from this map makes
    // makeIntervalConstraint reject the predicate.
    intervalBuilders = new HashMap();
    intervalBuilders.put(NdOperator.LESS, new LessThanBuilder());
    intervalBuilders.put(NdOperator.LESS_EQUAL, new LessOrEqualBuilder());
    intervalBuilders.put(NdOperator.GREATER, new GreaterThanBuilder());
    intervalBuilders.put(NdOperator.GREATER_EQUAL,
            new GreaterOrEqualBuilder());
    intervalBuilders.put(NdOperator.EQUAL, new EqualityBuilder());
    intervalBuilders.put(NdOperator.NOT_EQUAL, new StringOrNullBuilder());

    intervalTypes = new HashMap();
    intervalTypes.put(NdConstantInteger.integerType, NdIntegerInterval.TYPE);
    intervalTypes.put(NdConstantLogical.logicalType, NdBooleanInterval.TYPE);
    intervalTypes.put(NdConstantMoney.moneyType, NdMoneyInterval.TYPE);
    intervalTypes.put(NdConstantReal.realType, NdRealInterval.TYPE);
    intervalTypes.put(NdConstantString.stringType, NdStringInterval.TYPE);
    intervalTypes.put(NdConstantTime.timeType, NdTimeInterval.TYPE);
    intervalTypes.put(NdConstantDate.dateType, NdDateInterval.TYPE);
    intervalTypes.put(NdConstantTimeStamp.timestampType, 
            NdTimeStampInterval.TYPE);
    intervalTypes.put(NdConstantDuration.durationType, 
            NdDurationInterval.TYPE);
    intervalTypes.put(NdConstantNull.nullType, 
            NdReferenceTypeInterval.TYPE);
  }

  /**
   * One polyhedra factory for the whole class, used by the static intervalsToLinearConstraints as
   * well as by the instance methods.
   */
  private static final NdPolyhedraFactory polyhedraFactory = NdPolyhedraFactory.getInstance();
  /**
   * Holds term lists pushed for leaves and arithmetic nodes, and bare NdConstraint objects pushed
   * by relational predicates; getConvex expects only the latter to remain when it runs.
   */
  protected NdStack operandStack;
  /**
   * Verification context; NormalizedPredicate reads its constant evaluator to negate constants.
   */
  protected NdVerificationContext _context;

  /**
   * Creates new NdConvexBuilder
   */
  public NdConvexBuilder(NdVerificationContext context) {
    // The stack starts empty; clear and getConvex empty it again between formulas.
    _context = context;
    operandStack = new NdStack();
  }

  /**
   * Pushes single operand to operand stack.
   * 
   * @param operand
   *            operand to push.
   */
  private void pushOperand(Object operand) {
    // Each operand is wrapped in its own list so that the addition visit can concatenate both
    // sides into one list of terms, and other nodes can read the leading term by index.
    List list = new ArrayList();
    list.add(operand);
    operandStack.push(list);
  }

  /**
   * Checks if polyhedral operators allowed on the formula. Only ordered types
   * can be represented as the convex set.
   */
  private boolean isOrderedType(NdFormula formula) {
    // String, logical and reference types are outside this set, so predicates on them always take
    // the interval path in the relational visit.
    NdModelType type = formula.getType();
    return ((type == NdConstantReal.realType)
            || (type == NdConstantInteger.integerType)
            || (type == NdConstantMoney.moneyType)
            || (type == NdConstantTime.timeType)
            || (type == NdConstantTimeStamp.timestampType)
            || (type == NdConstantDate.dateType)
            || (type == NdConstantDuration.durationType) || (type
            .isEnumerated()));
  }

  /**
   * Checks if the predicate contains only linear arithmetic and can be
   * represented as linear constraint.
   * 
   * @param basis
   *            set of the top-level variables
   * @param formula
   *            the formula to check
   * @return true is polyhedral operator is OK.
   */
  protected boolean isLinear(NdBasis basis, NdFormula formula) {
    // A rectangular basis forces interval handling even for ordered types; otherwise the type of
    // the formula alone decides.
    if (basis.isRectangular())
      return false;
    else {
      return isOrderedType(formula);
    }
  }

  /**
   * A helper method to make NdImplicitDef from interval range constraints.
   * 
   * @param basis
   *            interval domain
   * @param domain
   *            interval constraints
   */
  public static NdImplicitDef intervalsToLinearConstraints(
          NdBasisImpl.LinearBasis basis, List domain) {
    // For each interval constraint on a basis variable with a dense linear order, emits up to two
    // rows. Example: an integer x in [3, 7) gives x - 3 >= 0 (kind 1, closed) and -x + 7 > 0 (kind
    // 2, open). Infinite ends emit nothing, so (-inf, 5] yields only -x + 5 >= 0.
    int dim = basis.getDimension();
    // Scratch term list reused for every row and cleared after each row is consumed.
    List allvars = new ArrayList(2);
    // The definition is sized from the basis dimension; rows are added below as finite bounds are
    // found.
    NdImplicitDef def = 
            polyhedraFactory.getImplicitDef(dim, dim +1);
    for (int ivar = 0, sz = domain.size(); ivar < sz; ivar++) {
      // iterate by top-level predicates
      NdIntervalConstraint nic =
              (NdIntervalConstraint) domain.get(ivar);
      // find variable in set of basis variables
      int varnum = basis.getVariableIndex(nic.getVariableName());
      // A constraint on a variable outside the linear basis has no coefficient slot and is
      // dropped.
      if (varnum < 0) continue; // variable is missing
      // Only dense linear orders turn into rows; other interval constraints stay out of the
      // polyhedron.
      if (! nic.isDenseLinearOrder()) continue;
      double min, max;
      NdSingleInterval interval = nic.getInterval();
      boolean isLeftOpen, isRightOpen;
      // Integer and real are the two interval types read here; bounds are widened to double, and
      // infinite ends map to the double infinities tested below.
      if(interval.getIntervalType() == NdIntegerInterval.TYPE) {
        NdIntegerInterval ii = (NdIntegerInterval) interval;
        min = ii.isLeftInfinite() ? Double.NEGATIVE_INFINITY 
                : ii.getLeftBound();
        max = ii.isRightInfinite() ? Double.POSITIVE_INFINITY 
                : ii.getRightBound();
        isLeftOpen = ii.isLeftOpen();
        isRightOpen = ii.isRightOpen();
      } else if(interval.getIntervalType() == NdRealInterval.TYPE) {
        NdRealInterval ri = (NdRealInterval) interval;
        min = ri.isLeftInfinite() ? Double.NEGATIVE_INFINITY 
              : ri.getLeftBound();
        max = ri.isRightInfinite() ? Double.POSITIVE_INFINITY 
              : ri.getRightBound();
        isLeftOpen = ri.isLeftOpen();
        isRightOpen = ri.isRightOpen();        
      } else {
        // Any other dense-order type fails the assertion; the zero bounds that follow only keep
        // the local variables definitely assigned.
        NdAssert.fail("Linear Dense Order type is expected");
        max = 0.0;
        min = 0.0;
        isRightOpen = false;
        isLeftOpen = false;
      }
      // The lower-bound row is built first, then the upper-bound row, each from the same scratch
      // list.
      try {
        // var - min > 0 (>= 0 if closed)
        if (min != Double.NEGATIVE_INFINITY) {
          allvars.add(new NdLinearTerm(basis.getVariable(varnum)));
          allvars.add(new NdLinearTerm(-min));
          // Coefficients are placed according to the basis, from the variable term and the
          // constant term in the list.
          long[] coeff =
                  NdImplicitDef.prepareCoefficients(basis, allvars);
          // Kind 2 is strict and 1 non-strict, so an open left end gives var - min > 0 and a
          // closed one var - min >= 0.
          if (isLeftOpen) {
            def.addConstraint(coeff, 0, coeff.length, 2);
          } else {
            def.addConstraint(coeff, 0, coeff.length, 1);
          }
          allvars.clear();
        }
        // -var + max > 0 (>= 0 if closed)
        if (max != Double.POSITIVE_INFINITY) {
          // The upper row negates the variable, turning var < max into -var + max > 0; a closed
          // right end gives >= 0 instead.
          allvars.add(new NdLinearTerm(-1.0, basis.getVariable(varnum)));
          allvars.add(new NdLinearTerm(max));
          long[] coeff =
                  NdImplicitDef.prepareCoefficients(basis, allvars);
          if (isRightOpen) {
            def.addConstraint(coeff, 0, coeff.length, 2);
          } else {
            def.addConstraint(coeff, 0, coeff.length, 1);
          }
          allvars.clear();
        }
      }
      catch (NdIncompatibleDimensionException ndue) {
        // the constraint is skipped
      }
    }
    return def;
  }

  /**
   * Makes a linear constraint from the relational predicate.
   * 
   * @param basis
   *            set of the variables
   * @return linear constraint
   * @exception NdFormulaException
   *                if this formula cannot represented as linear constraint
   */
  private NdConstraint makeLinearConstraint(NdBasisImpl.LinearBasis basis,
          List allvars, NdRelationalPredicate formula)
          throws NdFormulaException {
    // Constraint kind passed to addConstraint, with the same 2, 1, 0 codes used by
    // intervalsToLinearConstraints and toLinearConstraints.
    int op;

    // constraint kind: 2 strict, 1 non-strict, 0 equality
    if (formula.operator == NdOperator.GREATER) {
      op = 2;
    } else if (formula.operator == NdOperator.GREATER_EQUAL) {
      op = 1;
    } else if (formula.operator == NdOperator.EQUAL) {
      op = 0;
    } else {
      // LESS, LESS_EQUAL and NOT_EQUAL are rejected here, so a predicate on the linear path must
      // already use GREATER, GREATER_EQUAL or EQUAL.
      throw new NdFormulaException(formula, new StringBuffer().append(
              "Unexpected operator: ").append(formula.operator).toString()); // $NON-NLS-1$
    }
    try {
      // wrap named terms into linear terms
      for (int i = 0, sz = allvars.size(); i < sz; i++) {
        // Converts the caller's list in place: linear terms stay as they are and named terms are
        // wrapped into linear terms.
        if (allvars.get(i) instanceof NdLinearTerm) {
          continue;
        } else if (allvars.get(i) instanceof NdNamedTerm) {
          NdLinearTerm term = new NdLinearTerm((NdNamedTerm) allvars
                  .get(i));
          allvars.set(i, term);
        } else {
          // Any other entry, such as a string or logical constant pushed by its visit, cannot form
          // a coefficient and stops the conversion.
          throw new NdFormulaException(formula, "Incompatible terms"); // $NON-NLS-1$
        }
      }
      // Only the left operand's terms enter the coefficients; the caller has already discarded the
      // right-hand constant, so the row compares the left terms with zero, in the same "expression
      // > 0" form as the rows of intervalsToLinearConstraints.
      long[] coeff = NdImplicitDef.prepareCoefficients(basis,
              allvars);
      // A definition holding just this one constraint; getConvex later merges such definitions
      // into one.
      NdImplicitDef def = 
              polyhedraFactory.getImplicitDef(1, basis.getDimension() + 1);
      def.addConstraint(coeff, 0, coeff.length, op);
      // Tracing is checked first so the message string is built only when the channel is enabled.
      if (NdVerifierLog.isTraceEnabled("Convex Builder"))
        NdVerifierLog.trace("Convex Builder", 
                "Added inequality " + formula);
      return def;
    }
    catch (NdPolyhedraException e) {
      // Polyhedra failures are rethrown as NdFormulaException carrying the predicate text.
      throw new NdFormulaException("Error adding linear constraints", formula
              .toString(), e); // $NON-NLS-1$
    }
  }

  /**
   * Maps the type of constant defined in the model to the interval type.
   */
  private NdIntervalType toIntervalType(NdModelType modelType) {
    // Enumerated types are tested before the map lookup because they are not map keys.
    NdIntervalType type;
    if (modelType.isEnumerated()) {
      type = NdEnumeratedTypeInterval.TYPE;
    } else {
      // Any model type not in intervalTypes falls back to the reference interval type.
      type = (NdIntervalType) intervalTypes.get(modelType);
      if (type == null)
        type = NdReferenceTypeInterval.TYPE;
    }
    return type;
  }

  /**
   * Converts the relational operator to internal representation.
   */
  private NdConstraint makeIntervalConstraint(NdBasis basis, NdRelationalPredicate formula)
          throws NdFormulaException {
    // Normalizes the predicate, picks the builder for its operator, and builds a per-variable
    // interval whose kind follows the predicate's result type. For a < 5 on an integer a,
    // LessThanBuilder yields (Long.MIN_VALUE, 5) bound to a. An unsupported shape, operator or
    // type raises NdConstraintNotSupportedException.
    NormalizedPredicate predicate = new NormalizedPredicate(formula);

    // Null when the normalized operator has no builder; the check below handles that case.
    IntervalBuilder builder = (IntervalBuilder) intervalBuilders
            .get(predicate.operator);
    NdModelType modelType = formula.getResultType();
    // for duration results take the type of the variable
    if (modelType == NdConstantDuration.durationType) {
      // When the predicate's result type is duration, the interval type is taken from the
      // variable's own type instead.
      modelType = predicate.variable.getType();
    }
    NdIntervalType type = toIntervalType(modelType);
    // Rejection happens before any factory call, which keeps each builder's throwing factory
    // methods out of reach on this path.
    if (builder == null || !builder.supportsType(type)) {
      throw new NdConstraintNotSupportedException(
              new NdTopLevelPredicate(formula), formula);
    }
    NdAbstractIntervalConstraint result;
    // The numeric codes come from NdIntervalType.getType(); the comment on each case names its
    // type.
    switch (type.getType()) {
      case 1: { // integer
        // The constant is read as a long and the builder shapes the interval; GREATER with 3 gives
        // (3, Long.MAX_VALUE).
        long val = NdFormulaHelper.getLongConstant(predicate.constant);
        result = new NdVariableIntegerInterval(predicate.variable, builder
                .integerInterval(val));
        break;
      }
      case 2: { // real
        double val = NdFormulaHelper.getDoubleConstant(predicate.constant);
        result = new NdVariableRealInterval(predicate.variable, builder
                .realInterval(val));
        break;
      }
      case 3: { // logical
        boolean val = NdFormulaHelper.getBooleanConstant(predicate.constant);
        result = new NdVariableBooleanInterval(predicate.variable, builder
                .booleanInterval(val));
        break;
      }
      case 4: { // string
        // For the null and not-null constants the operator is not consulted: null selects the
        // complement of the variable's string domain, and not-null selects the domain's interval.
        if (predicate.constant == NdConstantNull.nullConstant) {
          NdStringIntervalDomain domainString = 
                  ((NdBasisImpl) basis).getStringDomain(predicate.variable);
          result = new NdVariableStringInterval(predicate.variable,
                  domainString.getComplement());
        } else if (predicate.constant == NdConstantNull.notNullConstant) {
          NdStringIntervalDomain domainString = 
                  ((NdBasisImpl) basis).getStringDomain(predicate.variable);
          result = new NdVariableStringInterval(predicate.variable,
                  domainString.getInterval());
        } else {

          // String constants bypass the builder's stringInterval and work on the variable's domain
          // directly.
          NdConstantString constString = (NdConstantString) predicate.constant;
          NdStringIntervalDomain domainString = 
                  ((NdBasisImpl) basis).getStringDomain(predicate.variable);
          // For inequality the constant is removed from the domain and the
          // complement domain stays a possible value
          if(predicate.operator == NdOperator.NOT_EQUAL) {
            // For x != "abc" the result is the domain interval with "abc" removed, joined with the
            // complement.
            NdStringInterval str= (NdStringInterval)domainString. 
                    getInterval().subtract(constString.getStringValue()).
                        union(domainString.getComplement());
            result = new NdVariableStringInterval(predicate.variable,str );

          } else {
              // Only EQUAL reaches this branch, since among the registered builders only
              // EqualityBuilder and StringOrNullBuilder accept the string type.
              NdStringInterval str =  NdStringIntervalFactory.
                  getInstance().getInterval(domainString,constString);
              result = new NdVariableStringInterval(predicate.variable,str);

          }

        }
        break;
      }
      case 6: { // enumerated item
        // The constant is resolved to its enumerated item, so the order builders can bound it
        // between the item and the first or last item of its type.
        NdModelEnumeratedItemType value = NdFormulaHelper
                .getEnumeratedItem(predicate.constant);
        result = new NdVariableEnumeratedTypeInterval(predicate.variable,
                builder.enumeratedInterval(value));
        break;
      }
      case 5: { // null
        // The constant is reduced to null or not-null before the builder picks the reference
        // interval; EqualityBuilder and StringOrNullBuilder give opposite answers for the same
        // constant.
        boolean val = NdFormulaHelper.isNullConstant(predicate.constant);
        result = new NdVariableBooleanInterval(predicate.variable, builder
                .nullInterval(val ? NdConstantNull.nullConstant
                        : NdConstantNull.notNullConstant));
        break;
      }
      case 7: // time
        // Time, date, timestamp, money and duration constants go to the builder as they are, so
        // the cast must match the variable's interval type.
        result = new NdVariableTimeInterval(predicate.variable, 
                                    builder.timeInterval((NdConstantTime) predicate.constant));
        break;
      case 8: // date
        result = new NdVariableDateInterval(predicate.variable, 
                builder.dateInterval((NdConstantDate) predicate.constant));
        break;
      case 9: // timestamp
        result = new NdVariableTimeStampInterval(predicate.variable, builder
                .timeStampInterval((NdConstantTimeStamp) predicate.constant));
        break;
      case 10: // money
        result = new NdVariableMoneyInterval(predicate.variable, builder
                .moneyInterval((NdConstantMoney) predicate.constant));
        break;
      case 11: // duration
        result = new NdVariableDurationInterval(predicate.variable, builder
                .durationInterval((NdConstantDuration) predicate.constant));
        break;
      default:
        // A code outside 1 to 11 means an interval type this switch has no case for.
        throw NdBaseObject.apiError("Unexpected Interval Type " + type + //$NON-NLS-1$
                " in formula " + formula); //$NON-NLS-1$
    }
    return result;
  }

  /**
   * Creates date interval.
   * 
   * @param operator
   *            operator.
   * @param operand
   *            constant.
   * @return interval.
   * @exception NdFormulaException
   *                any error occurred during interval construction
   */
  public NdDateInterval createDateInterval(NdOperator operator,
          NdConstantDate operand) throws NdFormulaException {
    // The operator must be one of the four order operators or EQUAL; NOT_EQUAL reaches
    // StringOrNullBuilder, whose dateInterval throws.
    return ((IntervalBuilder) intervalBuilders.get(operator))
            .dateInterval(operand);
  }

  /**
   * Creates time interval.
   * 
   * @param operator
   *            operator.
   * @param operand
   *            operand.
   * @return interval
   * @exception NdFormulaException
   *                any error occurred during interval construction
   */
  public NdTimeInterval createTimeInterval(NdOperator operator,
          NdConstantTime operand) throws NdFormulaException {
    // Same precondition as createDateInterval: NOT_EQUAL reaches StringOrNullBuilder, whose
    // timeInterval throws.
    return ((IntervalBuilder) intervalBuilders.get(operator))
            .timeInterval(operand);
  }

  public void clear() {
    // Discards whatever an earlier, possibly aborted, traversal left on the stack.
    operandStack.clear();
  }

  /**
   * Builds the convex representation of the formula.
   * 
   * @param formula
   *            the formula
   * @return convex combination
   * @exception NdFormulaException
   *                any error occurred during formula processing
   */
  public NdComboShape getConvex(NdFormula formula, NdBasis basis)
          throws NdFormulaException {
    // Builds without a top-level predicate, so the resulting shape carries null for it.
    return getConvex(formula, basis, null);
  }

  /**
   * Builds the convex representation of the formula.
   * 
   * @param formula
   *            the formula
   * @return convex combination
   * @exception NdFormulaException
   *                any error occurred during formula processing
   */
  public NdComboShape getConvex(NdFormula formula, NdBasis basis,
          NdTopLevelPredicate topPredicate)
          throws NdFormulaException {
    // Must run after the formula has been visited. It drains the whole stack, leaving the builder
    // ready for the next formula. Interval constraints are intersected variable by variable into a
    // hyper-cube, and polyhedral ones are merged into one polyhedron over the basis' linear view.
    List preds = new ArrayList();
    List poly = new ArrayList();
    NdConstraint c;
    // Every stack entry is cast to NdConstraint here, so no term list may be left on the stack.
    while (!operandStack.isEmpty()) {
      c = (NdConstraint) operandStack.pop();
      if (c.isPolyhedral()) {
        poly.add(c);
      } else {
        preds.add(c);
      }
    }
    int cntPred = preds.size();
    boolean empty = false;
    NdHyperCube cube = null;
    NdPolyhedron poly1 = null;
    // With no interval constraints no cube is made, and the result depends on the polyhedron
    // alone.
    if (cntPred != 0) {
      cube = new NdHyperCube(basis);
      for (int i = 0; i < cntPred; i++) {
        NdIntervalConstraint nic =
                (NdIntervalConstraint) preds.get(i);
        String varName = nic.getVariable().getName();
        NdSingleInterval dom = cube
                .getInterval(varName);
        // A second constraint on the same variable is intersected with the first: x in [0, 10] and
        // x in (5, +inf) give x in (5, 10].
        if (dom != null) {
          // do intersection
          NdSingleInterval cst = nic.getInterval();
          NdSingleInterval res = dom.intersect(cst);
          // An empty intersection makes the whole conjunction unsatisfiable, so the loop stops and
          // no polyhedron is built.
          if (res.isEmpty()) {
            empty = true;
            break;
          } else {
            cube.putInterval(varName, res);
          }
        } else {
          NdSingleInterval dom1 =
                  nic.getInterval();
          cube.putInterval(varName, dom1);
        }
      }
    }
    if (!empty) {
      // convert linear dense arithmetic to the polyhedra
      if (poly.size() > 0) {
        // The first definition absorbs all the others through addConstraints, so that stacked
        // constraint object is modified.
        NdImplicitDef implDef = (NdImplicitDef) poly.get(0);
        try {
          for (int i = 1, sz = poly.size(); i < sz; i++) {
            implDef.addConstraints((NdImplicitDef) poly.get(i));
          }
          // Built over the same linear view that the relational visit used when preparing the
          // coefficients.
          poly1 = NdPolyhedron.makePolyhedron(((NdBasisImpl) basis).getLinearView(), implDef);
        }
        catch (NdIncompatibleDimensionException ndue) {
          // A dimension mismatch is treated as an internal error through the assertion, and poly1
          // stays null.
          NdBaseObject.advAssert(false);
        }
        catch (NdPolyhedraException e) {
          throw new NdFormulaException(
                  "Error adding linear constraints", formula.toString(), e);
        }
      }
    }
    // Empty when an interval intersection was empty or the polyhedron has no points; otherwise the
    // shape combines whichever of cube and polyhedron exist, and with neither it is the universe.
    NdComboShape convex = empty ? NdComboShape
            .makeEmptyShape(topPredicate) 
            : 
            ((poly1 != null) && poly1.isEmptySet())
            ? NdComboShape
                            .makeEmptyShape(topPredicate)
            : 
              (cube != null) ?
            (poly1 != null) ? 
                new NdComboShape(cube, poly1, topPredicate) 
                : new NdComboShape(cube, topPredicate)
                : (poly1 != null ? new NdComboShape(poly1, topPredicate) : 
                  NdComboShape.makeUniversum(topPredicate));
    return convex;
  }

  /**
   * Pushes left to the operands stack.
   */
  public Object visit(NdArithmeticalAddFormula formula, Object arg)
          throws NdFormulaException {
    // Children are visited before this node, so the top holds the right operand. Both lists are
    // concatenated: a + 3 yields [a, 3] as one operand.
    List right = (List) operandStack.pop();
    List left = (List) operandStack.pop();
    left.addAll(right);
    operandStack.push(left);
    return arg;
  }

  /**
   * Arithmetic division is not supported.
   */
  public Object visit(NdArithmeticalDivFormula formula, Object arg)
          throws NdFormulaException {
    // Division, integer division, modulo and subtraction all clear the stack before throwing, so
    // no partial operand survives into getConvex.
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  /**
   * Arithmetic division is not supported.
   */
  public Object visit(NdArithmeticalDivIntFormula formula, Object arg)
          throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  /**
   * The unary minus allowed only for single variable.
   */
  public Object visit(NdArithmeticalMinusFormula formula, Object arg)
          throws NdFormulaException {
    // Negates the leading term only, and only when it is a variable: -a turns [a] into [-a], while
    // a negated constant is rejected.
    List left = (List) operandStack.pop();
    NdLinearTerm item = (NdLinearTerm) left.get(0);
    if (item.x == null) {
      // only a variable term can be negated
      operandStack.clear();
      throw new NdConstraintNotSupportedException(null, formula);
    }
    left.set(0, new NdLinearTerm(- item.a, item.x));
    operandStack.push(left);
    return arg;
  }

  /**
   * The arithmetic mod is not supported.
   */
  public Object visit(NdArithmeticalModFormula formula, Object arg)
          throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  /**
   * Multiplication is not supported, except a variable (with coefficient 1
   * or -1) multiplied by a constant.
   */
  public Object visit(NdArithmeticalMulFormula formula, Object arg)
          throws NdFormulaException {
    // The top is the second operand, popped as left; the first operand is popped as right. The
    // first operand's leading term must be a variable with coefficient 1 or -1, and the second's
    // leading term a constant.
    List left = (List) operandStack.pop();
    List right = (List) operandStack.pop();
    // Rescaling is attempted when either operand is a single term; the checks below then decide
    // whether the product is linear.
    if ((right.size() == 1) || (left.size() == 1)) {
      NdLinearTerm lv = (NdLinearTerm) right.get(0);
      NdLinearTerm rv = (NdLinearTerm) left.get(0);
      // Only single var coefficient polynomials allowed
      if (lv.x == null || (Math.abs(lv.a) != 1.0) || (rv.x != null)) {
        operandStack.clear();
        throw new NdConstraintNotSupportedException(null, formula);
      }
      // The variable takes the constant as its coefficient, with the sign adjusted, and the
      // remaining terms are scaled: (a + 2) * 3 turns [a, 2] into [3a, 6], and (-a) * 3 gives
      // [-3a].
      right.set(0, new NdLinearTerm(lv.a > 0 ? rv.a : - rv.a, lv.x));
      for (int i = 1; i < right.size(); i++) {
        NdLinearTerm t = (NdLinearTerm) right.get(i);
        right.set(i, t.x == null ? new NdLinearTerm(t.a * rv.a)
                : new NdLinearTerm(t.a * rv.a, t.x));
      }
      operandStack.push(right);
    }
    return arg;
  }

  /**
   * The substract operation is not supported.
   */
  public Object visit(NdArithmeticalSubFormula formula, Object arg)
          throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  /**
   * Logical constant.
   */
  public Object visit(NdConstantLogical value, Object arg)
          throws NdFormulaException {
    // Logical constants stay as the constant object and never become linear terms.
    pushOperand(value);
    return arg;
  }

  /**
   * Constant to arithmetic date functions.
   */
  public Object visit(NdConstantDate value, Object arg)
          throws NdFormulaException {
    // Date, duration, money, real, time and integer constants become constant linear terms from
    // their values, ready for addition and multiplication.
    pushOperand(new NdLinearTerm(value.getValue()));
    return arg;
  }

  /**
   * Constant to arithmetic date functions.
   */
  public Object visit(NdConstantDuration value, Object arg)
          throws NdFormulaException {
    pushOperand(new NdLinearTerm(value.getValue()));
    return arg;
  }

  /**
   * Constant to arithmetic monet functions.
   */
  public Object visit(NdConstantMoney value, Object arg)
          throws NdFormulaException {
    pushOperand(new NdLinearTerm(value.getValue()));
    return arg;
  }

  /**
   * Constant to arithmetic real functions
   */
  public Object visit(NdConstantReal value, Object arg)
          throws NdFormulaException {
    pushOperand(new NdLinearTerm(value.getValue()));
    return arg;
  }

  /**
   * Constant to arithmetic time functions.
   */
  public Object visit(NdConstantTime value, Object arg)
          throws NdFormulaException {
    pushOperand(new NdLinearTerm(value.getValue()));
    return arg;
  }

  /**
   * Timestamp constant
   */
  public Object visit(NdConstantTimeStamp value, Object arg)
          throws NdFormulaException {
    // Timestamp constants are pushed as the constant object, unlike date and time constants.
    pushOperand(value);
    return arg;
  }

  /**
   * Constant to arithmetic integer functions
   */
  public Object visit(NdConstantInteger value, Object arg)
          throws NdFormulaException {
    pushOperand(new NdLinearTerm(value.getValue()));
    return arg;
  }

  /**
   * String constant.
   */
  public Object visit(NdConstantString value, Object arg)
          throws NdFormulaException {
    // String constants stay as objects; string predicates are handled on the interval path.
    pushOperand(value);
    return arg;
  }

  /**
   * Null constant.
   */
  public Object visit(NdConstantNull value, Object arg)
          throws NdFormulaException {
    // Null constants stay as objects; makeIntervalConstraint compares them by identity.
    pushOperand(value);
    return arg;
  }

  /**
   * Special constants are not supported.
   */
  public Object visit(NdConstantSpecial value, Object arg)
          throws NdFormulaException {
    // Special constants cannot be bounded, so the stack is cleared and the node is rejected.
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, value);
  }

  /**
   * Constant of the enumerated type.
   */
  public Object visit(NdConstantEnumeratedItem value, Object arg)
          throws NdFormulaException {
    // An enumerated item becomes a constant term holding its signed order.
    pushOperand(new NdLinearTerm(value.getSignedOrder()));
    return arg;
  }

  /**
   * Functions are not supported.
   */
  public Object visit(NdFunctionFormula function, Object arg)
          throws NdFormulaException {
    // Function calls cannot be turned into terms or intervals.
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, function);
  }

  /**
   * Array access is not supported
   */
  public Object visit(NdIndexedFormula member, Object arg)
          throws NdFormulaException {
    // Indexed access is rejected the same way.
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, member);
  }

  /**
   * Unsupported operator inside of expression.
   */
  public Object visit(NdLogicalNotFormula formula, Object arg)
          throws NdFormulaException {
    // Negation is rejected rather than complemented, since the complement of an interval or
    // polyhedron is in general not convex.
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  /**
   * Disjunction not supported.
   */
  public Object visit(NdLogicalOrFormula formula, Object arg)
          throws NdFormulaException {
    // A disjunction describes a union, which a single convex shape cannot hold in general.
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  /**
   * Quantifiers not supported.
   */
  public Object visit(NdQuantifiedFormula quantified, Object arg)
          throws NdFormulaException {
    // Quantified formulas are rejected and the stack is cleared.
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, quantified);
  }

  /**
   * Logical AND is allowed inside of expression.
   */
  public Object visit(NdLogicalAndFormula formula, Object arg)
          throws NdFormulaException {
    // Conjunction does nothing: the constraints of its conjuncts stay on the stack side by side
    // and getConvex intersects them.
    return arg;
  }

  /**
   * An n-ary intersection behaves like logical AND and leaves the stack alone.
   */
  public Object visit(NdIntersectionNaryFormula formula, Object arg)
          throws NdFormulaException {
    return arg;
  }

  /**
   * An n-ary conjunction likewise leaves the constraints of its members on the stack.
   */
  public Object visit(NdConjunctiveNaryFormula formula, Object arg)
          throws NdFormulaException {
    return arg;
  }

  /**
   * Top level relational operator. Operator could be any of supportred by
   * interval and arithmetic.
   */
  public Object visit(NdRelationalPredicate predicate, Object arg)
          throws NdFormulaException {
    // The argument must be the basis; the relational visit needs it to choose and build the
    // constraint.
    NdBasis basis= (NdBasis) arg;
    // The left operand must lie below the right-hand constant on the stack.
    NdBaseObject.advAssert(operandStack.size() >= 2);
    // pop constant. It should be in the right part.
    operandStack.pop();
    // The left operand's term list, used only on the linear path; the interval path rereads the
    // predicate itself.
    List operand = (List) operandStack.pop();
    NdConstraint constraint;

    // Linear when the basis is not rectangular and the left side is ordered; otherwise a
    // per-variable interval, so a string equality always takes the interval path.
    if (isLinear( basis,predicate.left))
      constraint = makeLinearConstraint(((NdBasisImpl) arg).getLinearView(),
              operand, predicate);
    else
      constraint = makeIntervalConstraint(basis, predicate);
    // The constraint is pushed unwrapped, so an enclosing conjunction leaves plain constraints for
    // getConvex.
    operandStack.push(constraint);
    return constraint;
  }

  /**
   * Converts the interval of a variable into linear constraints.
   * 
   * @param basis
   *            linear basis of the variables
   * @param formula
   *            the variable
   * @param interval
   *            the interval of the variable
   * @return linear constraints
   * @throws NdPolyhedraException if cannot construct constraint matrix
   */
  public NdImplicitDef toLinearConstraints(NdBasisImpl.LinearBasis basis, 
          NdNamedTerm formula, 
          NdSingleInterval interval) throws NdPolyhedraException {
    // Builds one or two rows for a single variable, using the 2, 1, 0 kind codes. Example: a real
    // x in (2.5, 10] yields x - 2.5 > 0 and -x + 10 >= 0, and a point interval [4, 4] yields only
    // x - 4 == 0. The variable must belong to the basis.
    NdAssert.assertTrue(basis.contains(formula.getName()));
    NdIntervalType intervalType = interval.getIntervalType();
    NdLinearTerm left = null, right = null;
    int leftOperator = 0, rightOperator = 0;
    if (intervalType == NdRealInterval.TYPE) {
      NdRealInterval range = (NdRealInterval) interval;
      // A point interval needs a single equality row, so the right term stays null.
      if (range.isEquality()) {
        // makes constraint var == value
        left = new NdLinearTerm(-range.getLeftBound());
        leftOperator = 0;
      } else {
        // Each finite end gives one row; an infinite end gives none.
        if (!range.isLeftInfinite()) {
          // makes constraint var > leftBound
          left = new NdLinearTerm(-range.getLeftBound());
          leftOperator = (range.isLeftOpen() ? 2 : 1);
        }
        if (!range.isRightInfinite()) {
          // makes constraint var < rightBound
          right = new NdLinearTerm(range.getRightBound());
          rightOperator = (range.isRightOpen() ? 2 : 1);
        }       
      }
    } else if (intervalType == NdIntegerInterval.TYPE) {
      // Integer intervals follow the same pattern, using the raw long bounds.
      NdIntegerInterval range = (NdIntegerInterval) interval;
      if (range.isEquality()) {
        // makes constraint var == value
        leftOperator = 0;
        left = new NdLinearTerm(-range.getLeftBound());
      } else {
        if (!range.isLeftInfinite()) {
          left = new NdLinearTerm(-range.getLeftBound());
          leftOperator =  (range.isLeftOpen() ? 2 : 1);
        }
        if (!range.isRightInfinite()) {
          right = new NdLinearTerm(range.getRightBound());
          rightOperator = (range.isRightOpen() ? 2 : 1);          
        }
      }
    } else if (intervalType == NdDateInterval.TYPE) {
      // Date, time, timestamp, money and duration bounds are constants whose values are read
      // through getValue.
      NdDateInterval range = (NdDateInterval) interval;
      if (range.isEquality()) { 
        // makes constraint var == value
        leftOperator = 0;
        left = new NdLinearTerm(-range.getLeftBound().getValue());
      } else {
        if (!range.isLeftInfinite()) {
          left = new NdLinearTerm(-range.getLeftBound().getValue());
          leftOperator = (range.isLeftOpen() ? 2 : 1);
        }
        if (!range.isRightInfinite()) {
          right = new NdLinearTerm(range.getRightBound().getValue());
          rightOperator = (range.isRightOpen() ? 2 : 1);
        }
      }
    } else if (intervalType == NdTimeInterval.TYPE) {
      NdTimeInterval range = (NdTimeInterval) interval;
      if (range.isEquality()) {
        // makes constraint var == value
        leftOperator = 0;
        left = new NdLinearTerm(-range.getLeftBound().getValue());
      } else {
        if (!range.isLeftInfinite()) {
          left = new NdLinearTerm(-range.getLeftBound().getValue());
          leftOperator = (range.isLeftOpen() ? 2 : 1);
        }
        if (!range.isRightInfinite()) {
          right = new NdLinearTerm(range.getRightBound().getValue());
          rightOperator = (range.isRightOpen() ? 2 : 1);
        }
      } 
    } else if (intervalType == NdTimeStampInterval.TYPE) {
      NdTimeStampInterval range = (NdTimeStampInterval) interval;
      if (range.isEquality()) {
        // makes constraint var == value
        leftOperator = 0;
        left = new NdLinearTerm(
                     -range.getLeftBound().getValue());
      } else {
        if (!range.isLeftInfinite()) {
          left = new NdLinearTerm(
                  -range.getLeftBound().getValue());          
          leftOperator = (range.isLeftOpen() ? 2 : 1);
        }
        if (!range.isRightInfinite()) {
          right = new NdLinearTerm(range.getRightBound().getValue());
          rightOperator = (range.isRightOpen() ? 2 : 1);
        }
      }
    } else if (intervalType == NdMoneyInterval.TYPE) {
      NdMoneyInterval range = (NdMoneyInterval) interval;
      if (range.isEquality()) {
        // makes constraint var == value
        leftOperator = 0;
        left = new NdLinearTerm(
                -range.getLeftBound().getValue());
      } else {
        if (!range.isLeftInfinite()) {
          left = new NdLinearTerm (
                  -range.getLeftBound().getValue());
          leftOperator =  (range.isLeftOpen() ? 2 : 1);
        }
        if (!range.isRightInfinite()) {
          right = new NdLinearTerm(range.getRightBound().getValue());
          rightOperator = (range.isRightOpen() ? 2 : 1);
        }
      }
    } else if (intervalType == NdDurationInterval.TYPE) {
      NdDurationInterval range = (NdDurationInterval) interval;
      if (range.isEquality()) {
        // makes constraint var == value
        leftOperator = 0;
        left = new NdLinearTerm(
                -range.getLeftBound().getValue());
      } else {
        if (!range.isLeftInfinite()) {
          left = new NdLinearTerm(
                  -range.getLeftBound().getValue());
          leftOperator  = range.isLeftOpen() ? 2 : 1;
        }
        if (!range.isRightInfinite()) {
          right = new NdLinearTerm(range.getRightBound().getValue());
          rightOperator = range.isRightOpen() ? 2 : 1;
        }
      }
    } else {
      // Other interval types, such as enumerated, string or boolean, have no branch and fail the
      // assertion.
      NdAssert.fail("Unexpected interval type");
    }
    List allvars = new ArrayList();
    NdImplicitDef def = 
            polyhedraFactory.getImplicitDef(2, basis.getDimension() + 1);
    // Lower row: the variable plus the negated left bound, compared by leftOperator.
    if (left != null) {
      // var + ao > 0
      allvars.add(new NdLinearTerm(formula));
      allvars.add(left);
      long[] coeff = NdImplicitDef.prepareCoefficients(basis, allvars);
      def.addConstraint(coeff, 0, coeff.length, leftOperator);
    }
    if (right != null) {
      // -var + ao > 0
      allvars.clear();
      // Upper row: the negated variable plus the right bound, compared by rightOperator.
      allvars.add(new NdLinearTerm(-1.0, formula));
      allvars.add(right);
      long[] coeff =
              NdImplicitDef.prepareCoefficients(basis, allvars);
      def.addConstraint(coeff, 0, coeff.length,
          rightOperator);
    }
    return def;
  }

  /**
   * Top level predicate is used as top-level constraint beside the formula
   * inside. What we do is just remove it and start to visit the inner formula.
   */
  public Object visit(NdTopLevelPredicate formula, Object arg)
          throws NdFormulaException {
    // Passes through without touching the stack, so the inner formula's constraints are what
    // remain.
    return arg;
  }

  /**
   * Variables of ordered types become linear terms.
   */
  public Object visit(NdNamedTerm namedTerm, Object arg) throws NdFormulaException {
    // Ordered variables become linear terms so arithmetic nodes can scale and add them; others
    // stay as named terms, which makeLinearConstraint wraps if they reach the linear path.
    if (isOrderedType(namedTerm)) {
      pushOperand(new NdLinearTerm(namedTerm));
    } else {
      pushOperand(namedTerm);
    }
    return arg;
  }

  public Object visit(NdRelationalIntersection formula,
          Object arg) throws NdFormulaException {
    // Relational set operations such as intersection, union and select-every are rejected.
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  public Object visit(NdRelationalUnion formula, Object arg)
          throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  public Object visit(NdRelationalSelectEvery formula, Object arg)
          throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  public Object visit(NdConstantReasonCode constant, Object arg)
          throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, constant);
  }

  public Object visit(NdTimeConstraintTernaryFormula formula,
        Object arg) throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  public Object visit(NdPredicateFormula formula, Object arg)
        throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  public Object visit(NdStructPatternNaryFormula formula,
        Object arg) throws NdFormulaException {
      operandStack.clear();
      throw new NdConstraintNotSupportedException(null, formula);
  }
  
    public Object visit(NdConsequentFormula formula, Object arg) throws NdFormulaException
    {
        operandStack.clear();		
        throw new NdConstraintNotSupportedException(null, formula);

    }

	public Object visit(NdConstantRangeFormula formula, Object arg) throws NdFormulaException {
		operandStack.clear();
		throw new NdConstraintNotSupportedException(null, formula);
	}

  public Object visit(NdDisjunctiveNaryFormula formula, Object arg)
          throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  public Object visit(NdLogicalExistsFormula formula, Object arg)
          throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  public Object visit(NdLogicalForallFormula formula, Object arg)
          throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  public Object visit(NdRuleFormula formula, Object arg)
          throws NdFormulaException {
    operandStack.clear();
    throw new NdConstraintNotSupportedException(null, formula);
  }

  public Object visit(NdQueryFormula query, Object arg)
          throws NdFormulaException {
    // Queries return null instead of arg and leave the stack as it is.
    return null;
  }

  public Object visit(CompositeFormula formula, Object arg)
          throws NdFormulaException {
      operandStack.clear();
      throw new NdConstraintNotSupportedException(null, formula);
  }

  /**
   * Registered for LESS: intervals run from the smallest value up to val, with val excluded.
   */
  static class LessThanBuilder implements IntervalBuilder {

    public boolean supportsType(NdIntervalType type) {
      return (type == NdRealInterval.TYPE)
              || (type == NdIntegerInterval.TYPE)
              || (type == NdMoneyInterval.TYPE)
              || (type == NdTimeInterval.TYPE)
              || (type == NdTimeStampInterval.TYPE)
              || (type == NdDateInterval.TYPE)
              || (type == NdDurationInterval.TYPE)
              || (type == NdEnumeratedTypeInterval.TYPE);
    }

    public NdIntegerInterval integerInterval(long val) {
      // x < 5 gives (Long.MIN_VALUE, 5), every integer up to 4.
      return NdIntervalHelper.makeIntegerInterval('(',
              Long.MIN_VALUE, val, ')');
    }

    public NdRealInterval realInterval(double val) {
      return NdIntervalHelper.makeRealInterval('(',
              Double.NEGATIVE_INFINITY, val, ')');
    }

    public NdEnumeratedTypeInterval enumeratedInterval(
            NdModelEnumeratedItemType val) {
      // Enumerated items run from the type's first item, included, to val, excluded.
      return NdIntervalHelper.makeEnumeratedOrderedInterval('[',
              val.getEnumeratedType()
                      .getFirstItem(), val, ')');
    }

    public NdMoneyInterval moneyInterval(NdConstantMoney val) {
      // Money starts at the minimum supplied by val.min(), with an open left end.
      return NdIntervalHelper.makeMoneyInterval('(',
              (NdConstantMoney) val.min(), val, ')');
    }

    public NdTimeInterval timeInterval(NdConstantTime val) {
      // Time, timestamp, date and duration start at their minimum, included, and end before val.
      return NdIntervalHelper.makeTimeInterval('[',
              (NdConstantTime) val.min(), val, ')');
    }

    public NdTimeStampInterval timeStampInterval(NdConstantTimeStamp val) {
      return NdIntervalHelper.makeTimeStampInterval('[',
              (NdConstantTimeStamp) val.min(), val, ')');
    }

    public NdDateInterval dateInterval(NdConstantDate val) {
      return NdIntervalHelper.makeDateInterval('[',
              (NdConstantDate) val.min(), val, ')');
    }

    public NdDurationInterval durationInterval(NdConstantDuration val) {
      return NdIntervalHelper.makeDurationInterval('[',
              (NdConstantDuration) val.min(), val, ')');
    }

    public NdStringInterval stringInterval(NdStringIntervalDomain domain, 
            NdConstantString val) {
      // These types are outside supportsType, so makeIntervalConstraint never calls these methods
      // on this builder.
      throw NdBaseObject.apiError("Operator is not supported");
    }

    public NdBooleanInterval booleanInterval(boolean val) {
      throw NdBaseObject.apiError("Operator is not supported");
    }

    public NdReferenceTypeInterval nullInterval(NdConstantNull val) {
      throw NdBaseObject.apiError("Operator is not supported");
    }
  }

  /**
   * Registered for LESS_EQUAL: same lower ends as LessThanBuilder, with val included.
   */
  static class LessOrEqualBuilder implements IntervalBuilder {

    public boolean supportsType(NdIntervalType type) {
      return (type == NdRealInterval.TYPE)
              || (type == NdIntegerInterval.TYPE)
              || (type == NdMoneyInterval.TYPE)
              || (type == NdTimeInterval.TYPE)
              || (type == NdTimeStampInterval.TYPE)
              || (type == NdDateInterval.TYPE)
              || (type == NdDurationInterval.TYPE)
              || (type == NdEnumeratedTypeInterval.TYPE);
    }

    public NdIntegerInterval integerInterval(long val) {
      // x <= 5 gives (Long.MIN_VALUE, 5], every integer up to 5.
      return NdIntervalHelper.makeIntegerInterval('(',
              Long.MIN_VALUE, val, ']');
    }

    public NdRealInterval realInterval(double val) {
      return NdIntervalHelper.makeRealInterval('(',
              Double.NEGATIVE_INFINITY, val, ']');
    }

    public NdEnumeratedTypeInterval enumeratedInterval(
            NdModelEnumeratedItemType val) {
      return NdIntervalHelper.makeEnumeratedOrderedInterval('[',
              val.getEnumeratedType()
                      .getFirstItem(), val, ']');
    }

    public NdMoneyInterval moneyInterval(NdConstantMoney val) {
      return NdIntervalHelper.makeMoneyInterval('(',
              (NdConstantMoney) val.min(), val, ']');
    }

    public NdTimeInterval timeInterval(NdConstantTime val) {
      return NdIntervalHelper.makeTimeInterval('[',
              (NdConstantTime) val.min(), val, ']');
    }

    public NdTimeStampInterval timeStampInterval(NdConstantTimeStamp val) {
      return NdIntervalHelper.makeTimeStampInterval('[',
              (NdConstantTimeStamp) val.min(), val, ']');
    }

    public NdDateInterval dateInterval(NdConstantDate val) {
      return NdIntervalHelper.makeDateInterval('[',
              (NdConstantDate) val.min(), val, ']');
    }

    public NdDurationInterval durationInterval(NdConstantDuration val) {
      return NdIntervalHelper.makeDurationInterval('[',
              (NdConstantDuration) val.min(), val, ']');
    }

    public NdStringInterval stringInterval(NdStringIntervalDomain domain, 
            NdConstantString val) {
      throw NdBaseObject.apiError("Operator is not supported");
    }

    public NdBooleanInterval booleanInterval(boolean val) {
      throw NdBaseObject.apiError("Operator is not supported");
    }

    public NdReferenceTypeInterval nullInterval(NdConstantNull val) {
      throw NdBaseObject.apiError("Operator is not supported");
    }
  }

  /**
   * Registered for GREATER: intervals run from val, excluded, up to the largest value.
   */
  static class GreaterThanBuilder implements IntervalBuilder {

    public boolean supportsType(NdIntervalType type) {
      return (type == NdRealInterval.TYPE)
              || (type == NdIntegerInterval.TYPE)
              || (type == NdMoneyInterval.TYPE)
              || (type == NdTimeInterval.TYPE)
              || (type == NdTimeStampInterval.TYPE)
              || (type == NdDateInterval.TYPE)
              || (type == NdDurationInterval.TYPE)
              || (type == NdEnumeratedTypeInterval.TYPE);
    }

    public NdIntegerInterval integerInterval(long val) {
      // x > 5 gives (5, Long.MAX_VALUE), every integer from 6 upward.
      return NdIntervalHelper.makeIntegerInterval('(', val,
              Long.MAX_VALUE, ')');
    }

    public NdRealInterval realInterval(double val) {
      return NdIntervalHelper.makeRealInterval('(', val,
              Double.POSITIVE_INFINITY, ')');
    }

    public NdEnumeratedTypeInterval enumeratedInterval(
            NdModelEnumeratedItemType val) {
      // Enumerated items after val through the type's last item, included.
      return NdIntervalHelper.makeEnumeratedOrderedInterval('(',
              val,
              val.getEnumeratedType()
                      .getLastItem(), ']');
    }

    public NdMoneyInterval moneyInterval(NdConstantMoney val) {
      return NdIntervalHelper.makeMoneyInterval('(', val,
              (NdConstantMoney) val.max(), ')');
    }

    public NdTimeInterval timeInterval(NdConstantTime val) {
      // Time, timestamp, date and duration end at their maximum, included; money keeps an open
      // right end.
      return NdIntervalHelper.makeTimeInterval('(', val,
              (NdConstantTime) val.max(), ']');
    }

    public NdTimeStampInterval timeStampInterval(NdConstantTimeStamp val) {
      return NdIntervalHelper.makeTimeStampInterval('(', val,
              (NdConstantTimeStamp) val.max(), ']');
    }

    public NdDateInterval dateInterval(NdConstantDate val) {
      return NdIntervalHelper.makeDateInterval('(', val,
              (NdConstantDate) val.max(), ']');
    }

    public NdDurationInterval durationInterval(NdConstantDuration val) {
      return NdIntervalHelper.makeDurationInterval('(', val,
              (NdConstantDuration) val.max(), ']');
    }

    public NdStringInterval stringInterval(NdStringIntervalDomain domain, 
            NdConstantString val) {
      throw NdBaseObject.apiError("Operator is not supported");
    }

    public NdBooleanInterval booleanInterval(boolean val) {
      throw NdBaseObject.apiError("Operator is not supported");
    }

    public NdReferenceTypeInterval nullInterval(NdConstantNull val) {
      throw NdBaseObject.apiError("Operator is not supported");
    }
  }

  /**
   * Registered for GREATER_EQUAL: like GreaterThanBuilder, with val included.
   */
  static class GreaterOrEqualBuilder implements IntervalBuilder {

    public boolean supportsType(NdIntervalType type) {
      return (type == NdRealInterval.TYPE)
              || (type == NdIntegerInterval.TYPE)
              || (type == NdMoneyInterval.TYPE)
              || (type == NdTimeInterval.TYPE)
              || (type == NdDateInterval.TYPE)
              || (type == NdTimeStampInterval.TYPE)
              || (type == NdDurationInterval.TYPE)
              || (type == NdEnumeratedTypeInterval.TYPE);
    }

    public NdIntegerInterval integerInterval(long val) {
      // x >= 5 gives [5, Long.MAX_VALUE).
      return NdIntervalHelper.makeIntegerInterval('[', val,
              Long.MAX_VALUE, ')');
    }

    public NdEnumeratedTypeInterval enumeratedInterval(
            NdModelEnumeratedItemType val) {
      return NdIntervalHelper.makeEnumeratedOrderedInterval('[',
              val,
              val.getEnumeratedType()
                      .getLastItem(), ']');
    }

    public NdRealInterval realInterval(double val) {
      return NdIntervalHelper.makeRealInterval('[', val,
              Double.POSITIVE_INFINITY, ')');
    }

    public NdMoneyInterval moneyInterval(NdConstantMoney val) {
      return NdIntervalHelper.makeMoneyInterval('[', val,
              (NdConstantMoney) val.max(), ')');
    }

    public NdTimeInterval timeInterval(NdConstantTime val) {
      return NdIntervalHelper.makeTimeInterval('[', val,
              (NdConstantTime) val.max(), ']');
    }

    public NdTimeStampInterval timeStampInterval(NdConstantTimeStamp val) {
      return NdIntervalHelper.makeTimeStampInterval('[', val,
              (NdConstantTimeStamp) val.max(), ']');
    }

    public NdDateInterval dateInterval(NdConstantDate val) {
      return NdIntervalHelper.makeDateInterval('[', val,
              (NdConstantDate) val.max(), ']');
    }

    public NdDurationInterval durationInterval(NdConstantDuration val) {
      return NdIntervalHelper.makeDurationInterval('[', val,
              (NdConstantDuration) val.max(), ']');
    }

    public NdStringInterval stringInterval(NdStringIntervalDomain domain, 
            NdConstantString val) {
      throw NdBaseObject.apiError("Operator is not supported");
    }

    public NdBooleanInterval booleanInterval(boolean val) {
      throw NdBaseObject.apiError("Operator is not supported");
    }

    public NdReferenceTypeInterval nullInterval(NdConstantNull val) {
      throw NdBaseObject.apiError("Operator is not supported");
    }
  }

  /**
   * Registered for EQUAL: every factory method returns the single value itself.
   */
  static class EqualityBuilder implements IntervalBuilder {

    public boolean supportsType(NdIntervalType type) {
      // Accepting every type means equality never fails the check in makeIntervalConstraint; an
      // interval type with no case in the switch fails there instead.
      return true;
    }

    public NdIntegerInterval integerInterval(long val) {
      // x == 5 gives [5, 5].
      return NdIntervalHelper.makeIntegerInterval('[', val, val, ']');
    }

    public NdEnumeratedTypeInterval enumeratedInterval(
            NdModelEnumeratedItemType val) {
      return NdIntervalHelper.makeEnumeratedOrderedInterval('[', 
              val, val, ']');
    }

    public NdRealInterval realInterval(double val) {
      return NdIntervalHelper.makeRealInterval('[', val, val, ']');
    }
    
    public NdMoneyInterval moneyInterval(NdConstantMoney val) {
      return NdIntervalHelper.makeMoneyInterval('[', val, val, ']');
    }

    public NdTimeInterval timeInterval(NdConstantTime val) {
      return NdIntervalHelper.makeTimeInterval('[', val, val, ']');
    }
    
    public NdTimeStampInterval timeStampInterval(NdConstantTimeStamp val) {
      return NdIntervalHelper.makeTimeStampInterval('[', val, val, ']');
    }

    public NdDateInterval dateInterval(NdConstantDate val) {
      return NdIntervalHelper.makeDateInterval('[', val, val, ']');
    }

    public NdDurationInterval durationInterval(NdConstantDuration val) {
      return NdIntervalHelper.makeDurationInterval('[', val, val, ']');
    }

    public NdStringInterval stringInterval(NdStringIntervalDomain domain, 
            NdConstantString val) {
      // Delegates to the string interval factory with the variable's domain.
      return NdStringIntervalFactory.getInstance().getInterval(domain, val);
    }

    public NdBooleanInterval booleanInterval(boolean val) {
      // Logical equality maps straight to the shared TRUE or FALSE interval.
      return val ? NdBooleanInterval.TRUE : NdBooleanInterval.FALSE;
    }

    public NdReferenceTypeInterval nullInterval(NdConstantNull val) {
      // x == null gives NULL; the not-null constant gives NOT_NULL.
      return (val == NdConstantNull.nullConstant) ? 
              NdReferenceTypeInterval.NULL
              : NdReferenceTypeInterval.NOT_NULL;
    }
  }

  /**
   * Registered for NOT_EQUAL; only strings and references are accepted, so x != 5 on an integer is
   * rejected.
   */
  static class StringOrNullBuilder implements IntervalBuilder {

    public NdStringInterval stringInterval(NdStringIntervalDomain domain, 
            NdConstantString val) {
      // Delegates like EqualityBuilder; makeIntervalConstraint builds string intervals itself
      // without calling this method.
      return NdStringIntervalFactory.getInstance().getInterval(domain, val);
    }

    public NdReferenceTypeInterval nullInterval(NdConstantNull val) {
      // The answer is inverted: x != null gives NOT_NULL, and the not-null constant gives NULL.
      return (val == NdConstantNull.nullConstant) ? 
              NdReferenceTypeInterval.NOT_NULL 
              : NdReferenceTypeInterval.NULL;
    }

    public boolean supportsType(NdIntervalType type) {
      return (type == NdStringInterval.TYPE)
              || (type == NdReferenceTypeInterval.TYPE);
    }

    public NdBooleanInterval booleanInterval(boolean val) {
      // Every type outside supportsType throws; the check in makeIntervalConstraint keeps that
      // path from reaching these methods.
      throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
    }

    public NdIntegerInterval integerInterval(long val) {
      throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
    }

    public NdEnumeratedTypeInterval enumeratedInterval(
            NdModelEnumeratedItemType val) {
      throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
    }

    public NdRealInterval realInterval(double val) {
      throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
    }

    public NdMoneyInterval moneyInterval(NdConstantMoney val) {
      throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
    }

    public NdTimeInterval timeInterval(NdConstantTime val) {
      throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
    }

    public NdTimeStampInterval timeStampInterval(NdConstantTimeStamp val) {
      throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
    }

    public NdDateInterval dateInterval(NdConstantDate val) {
      throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
    }

    public NdDurationInterval durationInterval(NdConstantDuration val) {
      throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
    }
  }
}
