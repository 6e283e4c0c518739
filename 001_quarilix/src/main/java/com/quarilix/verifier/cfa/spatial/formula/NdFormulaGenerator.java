/*
 * Turns the verifier's spatial shapes into predicate formulas by acting as a visitor over a shape
 * tree. convertShape walks the tree bottom-up: it converts each child element first and hands the
 * array of child formulas to the shape's accept call. Container shapes (combo shapes, hypercubes,
 * polyhedra) therefore only conjoin formulas that are already built, while leaf elements (typed
 * variable intervals and polyhedral constraints) build relational predicates from their bounds or
 * coefficients. Every formula node gets the verification context held by the generator, and the
 * ignoreComplement flag decides whether complemented string values produce a formula. Formula and
 * shape errors are reported through assertion helpers and turned into null results, and conjoin
 * turns a null child into a null conjunction.
 */
package com.quarilix.verifier.cfa.spatial.formula;

import com.quarilix.objects.java.NdDuration;
import com.quarilix.objects.java.NdInvalidDurationException;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.cfa.spatial.NdComboShape;
import com.quarilix.verifier.cfa.spatial.NdConvexShape;
import com.quarilix.verifier.cfa.spatial.NdHyperCube;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.cfa.spatial.intervals.NdBooleanInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdDateInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdDurationInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntegerInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdMoneyInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdRealInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdReferenceTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdStringInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdTimeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdTimeStampInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableBooleanInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableDateInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableDurationInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableEnumeratedTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableIntegerInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableMoneyInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableRealInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableReferenceTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableStringInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableTimeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableTimeStampInterval;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedralConstraint;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron;
import com.quarilix.verifier.predicate.NdAbstractFormula;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdBinaryFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantEnumeratedItem;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdTimeConstraintBinaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintVariable;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelEnumeratedType;
import com.quarilix.verifier.type.NdModelType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Generates formulas from shape descriptions by visiting the shapes
 * and their elements.
 */
public class NdFormulaGenerator implements NdShapeVisitor {

    /**
     * Passed to every formula node built here. It also supplies the currency manager for money
     * constants and the binary type derivation used to type the constant side of polyhedral
     * constraints.
     */
    private final NdVerificationContext verificationContext;

    /**
     * While true, stringValueFormula yields null for complemented string values, and
     * visit(NdVariableStringInterval) then leaves those values out of its disjunction. The
     * constructor sets it to true.
     */
    private boolean ignoreComplement;

    /**
     * One calendar day (Calendar.DATE, amount 1), built once from the static context's calendar
     * when the class loads. dateIntervalFormula uses it to close open finite date bounds: an open
     * left bound d becomes d plus one day and an open right bound d becomes d minus one day, so
     * the emitted constraints can use inclusive operators.
     */
    private static final NdDuration dateEpsilon = new NdDuration(
            NdVerificationStaticContextImpl.getInstance().getCalendar(),
            Calendar.DATE, 1L);

    /**
     * One second (Calendar.SECOND, amount 1), with the same role for time bounds in
     * timeIntervalFormula. For example, the open interval (10:00:00, 10:05:00) is narrowed to the
     * inclusive bounds 10:00:01 and 10:04:59.
     */
    private static final NdDuration timeEpsilon = new NdDuration(
            NdVerificationStaticContextImpl.getInstance().getCalendar(),
            Calendar.SECOND, 1L);

    /**
     * The context is stored as given and shared by every formula this generator builds. The
     * instance keeps no per-call state, so it can run generate repeatedly.
     */
    public NdFormulaGenerator(NdVerificationContext context) {
        this.verificationContext = context;
        this.ignoreComplement = true;
    }

    /**
     * Post-order conversion. Each element is converted recursively, and its formula is stored at
     * the same index that getElements returned it at. The array is then passed as the argument of
     * shape.accept, which routes to the matching visit method; container visits cast it to
     * NdFormula[] and conjoin it. A leaf with no elements gets an empty array, which the leaf
     * visits ignore. NdShapeException from any level propagates unchanged to generate.
     */
    private NdFormula convertShape(NdShape shape) throws NdShapeException {
        NdShape[] elements = shape.getElements();
        NdFormula[] results = new NdFormula[elements.length];
        for (int i = 0; i < elements.length; i++) {
            results[i] = convertShape(elements[i]);
        }
        return((NdFormula) shape.accept(this, results));
    }

    /**
     * Generates the formula described by the given shape, wrapped in a
     * top-level predicate if the first flag is set.
     */
    public NdFormula generate(NdConvexShape shape,
            boolean isInitial, boolean isEnabled, boolean includeInv) {
        // The body reads only the shape and the first flag. A universum shape skips traversal
        // entirely and becomes the constant true. An NdShapeException anywhere in the tree is
        // reported through advAssert(false), and the method then returns null, so callers must be
        // prepared for a null result if that assertion does not stop execution.
        try {
            NdFormula result;
            // The universum has no constraints to convert, so the logical true constant is
            // returned directly instead of visiting its elements.
            if (shape.isUniversum()) {
                result = NdConstantLogical.trueValue;
            } else {
                result = convertShape(shape);
            }
            // Wrapping happens after conversion and applies to the true constant as well, so a
            // universum requested with the flag set yields a top-level predicate around true.
            if (isInitial) {
                result = new NdTopLevelPredicate(result);
            }
            return(result);
        } catch(NdShapeException e) {
            // A shape exception here means the tree could not be visited. The assertion signals
            // this, and the null below is the fallback result.
            NdBaseObject.advAssert(false);
            return(null);
        }
    }

    /**
     * Generates the formula described by the given shape without
     * wrapping it in a top-level predicate.
     */
    public NdFormula generate(NdConvexShape shape, boolean isInitial) {
        // Passes false as the wrapping flag, so the result is never a top-level predicate. The
        // caller's flag goes to the second flag position, and includeInv is fixed to true.
        return(generate(shape, false, isInitial, true));
    }

    /**
     * Builds a right-nested conjunction from child formulas. A single element is returned as it
     * is, even if it is null. With two or more elements, any null element makes the whole result
     * null. Otherwise the formulas are sorted by their natural ordering (NdFormula must be
     * Comparable for Collections.sort) and folded from the end: sorted [a, b, c] becomes a AND (b
     * AND c). The nesting therefore follows the sort order rather than the order of the shape's
     * elements. This path reads the last two list entries before looping, so it needs at least two
     * elements.
     */
    private NdFormula conjoin(NdFormula[] argument) {
        NdFormula result = null;
        if (argument.length == 1) {
            result = argument[0];
        } else {
            boolean needToReturnNull = false;
            // Holds only the non-null formulas; the flag records whether any null was seen so that
            // no partial conjunction is built.
            ArrayList list = new ArrayList();
            for (int i = 0; i < argument.length; i++) {
                if (argument[i] == null) {
                    needToReturnNull = true;
                } else {
                    list.add(argument[i]);
                }
            }
            if (!needToReturnNull) {
                // Sorting before folding makes equal sets of child formulas produce the same tree,
                // whatever order the shape listed them in.
                Collections.sort(list);
                // pos is moved down twice while the last two formulas are taken, so the loop below
                // starts at the third-to-last entry.
                int pos = list.size() - 1;
                NdFormula last = (NdFormula) list.get(pos--);
                NdFormula prev = (NdFormula) list.get(pos--);
                // The innermost conjunction joins the two largest formulas in sort order, with the
                // larger one as the right operand.
                result = new NdLogicalAndFormula(this.verificationContext,
                        prev, last);
                // Each earlier formula becomes the left operand of a new conjunction around the
                // result so far. For four sorted formulas [a, b, c, d], this gives a AND (b AND (c
                // AND d)).
                while (pos >= 0) {
                    prev = (NdFormula) list.get(pos--);
                    if (prev == null) {
                        return(null);
                    }
                    result = new NdLogicalAndFormula(
                            this.verificationContext, prev, result);
                }
            }
        }
        return(result);
    }

    /**
     * A combo shape is asserted to have one or two converted parts. With one part, its formula
     * passes through unchanged; with two, they are conjoined in sort order.
     */
    public Object visit(NdComboShape box, Object argument) {
        NdFormula[] results = (NdFormula[]) argument;
        NdBaseObject.advAssert(results.length == 1 || results.length == 2);
        return(conjoin((NdFormula[]) argument));
    }

    /**
     * The formulas of a hypercube's per-variable intervals are conjoined, so every interval must
     * hold together.
     */
    public Object visit(NdHyperCube box, Object argument) {
        return(conjoin((NdFormula[]) argument));
    }

    /**
     * A polyhedron's constraints are conjoined in the same way, so a point satisfies the result
     * only if it satisfies every constraint.
     */
    public Object visit(NdPolyhedron box, Object argument) {
        return(conjoin((NdFormula[]) argument));
    }

    /**
     * Maps a double to a typed constant by comparing the type with the model's type singletons by
     * identity. Integer type gives an integer constant only for an integral value (5.0 gives 5;
     * 2.5 gives the real 2.5). Money becomes an amount in the default mapping currency. Duration,
     * timestamp, time and date values are truncated to long and taken as a raw duration,
     * milliseconds, milliseconds and ticks respectively. An enumerated type uses the value as an
     * item index (2.0 selects the third item). Any other type triggers an assertion and yields
     * null.
     */
    private NdConstantTerm makeConstant(
            NdVerificationContext context, NdModelType type, double value) {
        NdConstantTerm result;
        if (type == NdConstantReal.realType) {
            result = new NdConstantReal(value);
        } else if (type == NdConstantInteger.integerType) {
            // The cast round-trip tests whether the double holds a whole number. A fractional
            // value keeps its precision as a real constant rather than being truncated.
            if ((long)value == value) {
                result = new NdConstantInteger((long) value);
            } else {
                result = new NdConstantReal(value);
            }
        } else if (type == NdConstantMoney.moneyType) {
            result = new NdConstantMoney(
                    context.getCurrencyManager().
                        getDefaultMappingCurrency().amount(value));
        } else if (type == NdConstantDuration.durationType) {
            // Casting to long drops any fractional part, so 1500.7 becomes a duration built from
            // 1500.
            result = new NdConstantDuration((long) value);
        } else if (type == NdConstantTimeStamp.timestampType) {
            result = NdConstantTimeStamp.fromMillis((long) value);
        } else if (type == NdConstantTime.timeType) {
            result = NdConstantTime.fromMillis((long) value);
        } else if (type == NdConstantDate.dateType) {
            result = NdConstantDate.fromTicks((long) value);
        } else if (type.isEnumerated()) {
            // The value must be a valid item index. A negative index or one past the last item
            // makes the array access throw instead of reaching the assertion branch.
            result = new NdConstantEnumeratedItem(
                ((NdModelEnumeratedType) type).getItems()[(int)value]);
        } else {
            NdBaseObject.advAssert(false);
            result = null;
        }
        return(result);
    }

    /**
     * Used for coefficients, where only the numeric kind matters. An integer-typed variable with
     * an integral coefficient gets an integer constant (3.0 on an integer variable gives 3). Every
     * other case, including 0.5 on an integer variable or any coefficient on a money variable,
     * gets a real constant.
     */
    private NdConstantTerm makeNumericConstant(
            NdVerificationContext context, NdModelType type, double value) {
        NdConstantTerm result;
        if (type == NdConstantInteger.integerType) {
            if ((long)value == value) {
                result = new NdConstantInteger((long)value);
            } else {
                result = new NdConstantReal(value);
            }
        } else {
            result = new NdConstantReal(value);
        }
        return(result);
    }

    /**
     * Used for compound time variables. Open finite bounds are first closed by one second. A left
     * bound that is the minimum or infinite yields the binary constraint TIME_VARIABLE <= right.
     * Otherwise, a right bound that is the maximum or infinite yields TIME_VARIABLE >= left. A
     * fully bounded interval yields a ternary constraint on the given variable with both bounds.
     * The binary cases constrain the shared TIME_VARIABLE rather than the passed variable.
     */
    private NdFormula timeIntervalFormula(
            NdNamedTerm variable, NdTimeInterval interval)
                throws NdFormulaException {
        NdConstantTime leftBound = interval.getLeftBound();
        boolean leftBoundIsOpen = interval.isLeftOpen();
        NdConstantTime rightBound = interval.getRightBound();
        boolean rightBoundIsOpen = interval.isRightOpen();

        try {
            // An infinite bound is left alone, since the case choice below never puts an infinite
            // bound into a formula. A finite open left bound moves one second later so that the
            // inclusive >= stays exact.
            if (leftBoundIsOpen && !interval.isLeftInfinite()) {
                leftBound = new NdConstantTime(
                        leftBound.getTime().add(NdFormulaGenerator.timeEpsilon));
            }
            // A finite open right bound moves one second earlier, matching the inclusive <= below.
            // For example, (-infinity, 17:30:00) ends up as TIME_VARIABLE <= 17:29:59.
            if (rightBoundIsOpen && !interval.isRightInfinite()) {
                rightBound = new NdConstantTime(
                        rightBound.getTime().subtract(
                                NdFormulaGenerator.timeEpsilon));
            }
        } catch(NdInvalidDurationException e) {
            // A duration error during bound adjustment is reported through NdAssert.fail with the
            // underlying message. Each bound keeps its unadjusted value if its adjustment did not
            // complete.
            NdAssert.fail(
                "Error building effective time constraint expression:" +
                    e.getMessage());
        }

        NdAbstractFormula result;
        // The left side is checked first. If the left bound is unbounded, the right bound alone is
        // emitted, even when the right side is also the maximum.
        if (interval.isLeftMin() || interval.isLeftInfinite()) {
            result = new NdTimeConstraintBinaryFormula(
                    this.verificationContext, NdOperator.LESS_EQUAL,
                            NdTimeConstraintVariable.TIME_VARIABLE,
                            rightBound);
        } else {
            if (interval.isRightMax() || interval.isRightInfinite()) {
                result = new NdTimeConstraintBinaryFormula(
                        this.verificationContext, NdOperator.GREATER_EQUAL,
                                NdTimeConstraintVariable.TIME_VARIABLE,
                                leftBound);
            } else {
                if (leftBound == rightBound) {
                    result = new NdTimeConstraintTernaryFormula(
                            this.verificationContext, variable,
                                leftBound, rightBound);
                } else {
                    result = new NdTimeConstraintTernaryFormula(
                            this.verificationContext, variable,
                                leftBound, rightBound);
                }
            }
        }
        return(result);
    }

    /**
     * Date counterpart of timeIntervalFormula. Open finite bounds are closed by one day. A left
     * bound that is the minimum or infinite gives DATE_VARIABLE <= right; otherwise a right bound
     * that is the maximum or infinite gives DATE_VARIABLE >= left. A fully bounded interval gives
     * a ternary constraint on the given variable. For example, an open interval from day d to day
     * e becomes the inclusive range d plus one day to e minus one day.
     */
    private NdFormula dateIntervalFormula(
            NdNamedTerm variable, NdDateInterval interval)
                throws NdFormulaException {
        NdConstantDate leftBound = interval.getLeftBound();
        boolean leftBoundIsOpen = interval.isLeftOpen();
        NdConstantDate rightBound = interval.getRightBound();
        boolean rightBoundIsOpen = interval.isRightOpen();

        try {
            // Only finite open bounds are shifted. Infinite bounds are only tested below and never
            // appear in the formula, so they need no arithmetic.
            if (leftBoundIsOpen && !interval.isLeftInfinite()) {
                leftBound = new NdConstantDate(
                        leftBound.getDate().add(NdFormulaGenerator.dateEpsilon));
            }
            if (rightBoundIsOpen && !interval.isRightInfinite()) {
                rightBound = new NdConstantDate(
                        rightBound.getDate().subtract(
                                NdFormulaGenerator.dateEpsilon));
            }
        } catch(NdInvalidDurationException e) {
            // Date arithmetic failures are reported through NdAssert.fail with the exception's
            // message, in the same way as the time variant.
            NdAssert.fail(
                "Error building effective date constraint expression:" +
                    e.getMessage());
        }

        NdAbstractFormula result;
        // The same case order as for times: an unbounded left side wins, so an interval unbounded
        // on both sides becomes a single <= constraint on the right bound.
        if (interval.isLeftMin() || interval.isLeftInfinite()) {
            result = new NdTimeConstraintBinaryFormula(
                    this.verificationContext, NdOperator.LESS_EQUAL,
                        NdTimeConstraintVariable.DATE_VARIABLE,
                        rightBound);
        } else {
            if (interval.isRightMax() || interval.isRightInfinite()) {
                result = new NdTimeConstraintBinaryFormula(
                        this.verificationContext, NdOperator.GREATER_EQUAL,
                            NdTimeConstraintVariable.DATE_VARIABLE,
                            leftBound);
            } else {
                if (leftBound == rightBound) {
                    result = new NdTimeConstraintTernaryFormula(
                            this.verificationContext, variable,
                                leftBound, rightBound);
                } else {
                    result = new NdTimeConstraintTernaryFormula(
                            this.verificationContext, variable,
                                leftBound, rightBound);
                }
            }
        }
        return(result);
    }

    /**
     * Computes one type for a polyhedral constraint from its variables. The shared date and time
     * constraint variables are replaced by the date and time types. The types are then folded
     * pairwise through the context's PLUS type derivation, so integer and real variables combine
     * to whatever that derivation gives for integer plus real. Null slots, which mark the constant
     * side, are skipped, but the first slot must hold a variable. On a verification exception an
     * assertion fires, and the type derived so far is returned.
     */
    private NdModelType deriveType(NdNamedTerm[] variable) {
        NdModelType result = variable[0].getType();
        if (variable[0] == NdTimeConstraintVariable.DATE_VARIABLE) {
            result = NdConstantDate.dateType;
        } else if (variable[0] == NdTimeConstraintVariable.TIME_VARIABLE) {
            result = NdConstantTime.timeType;
        }
        try {
            for (int i = 1; i < variable.length; i++) {
                if (variable[i] != null) {
                    NdModelType type2 = variable[i].getType();
                    if (variable[i] == NdTimeConstraintVariable.DATE_VARIABLE) {
                        type2 = NdConstantDate.dateType;
                    } else if (variable[i]
                               == NdTimeConstraintVariable.TIME_VARIABLE) {
                        type2 = NdConstantTime.timeType;
                    }
                    // Each step derives the type of result + type2, so for three variables the
                    // result is the type of ((t0 + t1) + t2). The final flag is passed through as
                    // given.
                    result = this.verificationContext
                                .deriveBinaryExpressionType(NdOperator.PLUS,
                                        result, type2, true);
                }
            }
        } catch(NdVerificationException e) {
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * Builds coefficient * variable with the least structure. A coefficient of exactly 1.0 returns
     * the variable itself, and -1.0 returns its negation. Any other value returns a product whose
     * constant is typed by makeNumericConstant from the variable's type, so 2.0 on an integer x
     * gives 2 * x and 0.5 gives the real 0.5 * x. Because the tests are exact double comparisons,
     * 0.9999999 still produces a multiplication.
     */
    NdFormula scaledTerm(double coefficient,
            NdNamedTerm variable) throws NdFormulaException {
        NdFormula result;
        if (coefficient == 1.0) {
            result = variable;
        } else if (coefficient == -1.0) {
            result = new NdArithmeticalMinusFormula(
                    this.verificationContext, variable);
        } else {
            result = new NdArithmeticalMulFormula(
                    this.verificationContext,
                    makeNumericConstant(
                            this.verificationContext, variable.type,
                                coefficient),
                    variable
                );
        }
        return(result);
    }

    /**
     * Coefficients and variables are parallel arrays. The last slot is the right-hand side: a
     * constant of the derived type when its variable is null, otherwise a scaled term. All earlier
     * slots are summed from right to left. With coefficients [2, -1, 5], variables [x, y, null]
     * and <=, the right side is 5, the left side starts as -y, and the loop adds 2*x in front,
     * giving (2*x + -y) <= 5. At least two slots are needed, and each slot before the last must
     * hold a variable. The visitor argument is not used.
     */
    public Object visit(NdPolyhedralConstraint constraint, Object argument) {
        double[] coefficients = constraint.getCoefficients();
        NdNamedTerm[] variables = constraint.getVariables();
        NdOperator operator = constraint.getOperator();
        // The type is derived before any operand is built because a constant right-hand side needs
        // it; makeConstant decides from it whether 5.0 becomes an integer, a real, money and so
        // on.
        NdModelType type = deriveType(variables);

        NdRelationalPredicate result;
        try {
            int pos = coefficients.length - 1;
            NdFormula rightOperand;
            if (variables[pos] != null) {
                rightOperand = scaledTerm(coefficients[pos], variables[pos]);
            } else {
                rightOperand =
                    makeConstant(
                            this.verificationContext, type,
                                coefficients[pos]);
            }
            pos--;
            NdFormula leftOperand =
                scaledTerm(coefficients[pos], variables[pos]);
            pos--;
            while (pos >= 0) {
                NdFormula operand =
                    scaledTerm(coefficients[pos], variables[pos]);
                // New terms go on the left of the sum, so the resulting nesting for three terms a,
                // b, c is a + (b + c), in variable order.
                leftOperand =
                    new NdArithmeticalAddFormula(
                            this.verificationContext, operand, leftOperand);
                pos--;
            }
            result = new NdRelationalPredicate(this.verificationContext,
                            operator, leftOperand, rightOperand);
        } catch(NdFormulaException e) {
            // On a formula error this constraint yields null, which makes the enclosing conjoin
            // return null for the whole shape.
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * Compares the variable with a logical constant. Only the TRUE interval singleton, matched by
     * identity, gives variable = true; every other interval value gives variable = false.
     */
    public Object visit(NdVariableBooleanInterval interval, Object argument) {
        NdRelationalPredicate result;
        try {
            NdNamedTerm variable = interval.getVariable();
            NdBooleanInterval iv = (NdBooleanInterval) interval.getInterval();
            result = new NdRelationalPredicate(this.verificationContext,
                                NdOperator.EQUAL,
                                variable,
                                iv == NdBooleanInterval.TRUE ?
                                NdConstantLogical.trueValue :
                                NdConstantLogical.falseValue);
        } catch(NdFormulaException e) {
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * A single allowed item gives an equality. Several items give a disjunction of equalities
     * folded from the end: items [A, B, C] give (v = A) OR ((v = B) OR (v = C)). The multi-item
     * path takes two items before looping, so it relies on the array not being empty.
     */
    public Object visit(
            NdVariableEnumeratedTypeInterval interval, Object argument) {
        NdNamedTerm variable = interval.getVariable();
        NdModelEnumeratedItemType[] intervalValue =
            interval.getIntervalValue();

        NdBinaryFormula result;
        try {
            if (intervalValue.length == 1) {
                result = new NdRelationalPredicate(this.verificationContext,
                                NdOperator.EQUAL,
                                variable,
                                new NdConstantEnumeratedItem(intervalValue[0]));
            } else {
                // pos is moved down after each of the two items is read, so r1 holds the last item
                // and r2 the one before it, and the loop continues from the third-to-last item.
                int pos = intervalValue.length - 1;
                NdRelationalPredicate r1 = new NdRelationalPredicate(
                                this.verificationContext, NdOperator.EQUAL,
                                variable,
                                new NdConstantEnumeratedItem(intervalValue[pos--]));
                NdRelationalPredicate r2 = new NdRelationalPredicate(
                                this.verificationContext, NdOperator.EQUAL,
                                variable,
                                new NdConstantEnumeratedItem(intervalValue[pos--]));
                result = new NdLogicalOrFormula(
                                this.verificationContext, r2, r1);
                // Each earlier item is prepended as the left disjunct, which keeps the items in
                // array order from left to right.
                while (pos >= 0) {
                    NdBinaryFormula f = new NdRelationalPredicate(
                                    this.verificationContext, NdOperator.EQUAL,
                                    variable,
                                    new NdConstantEnumeratedItem(intervalValue[pos--]));
                    result = new NdLogicalOrFormula(
                                this.verificationContext, f, result);
                }
            }
        } catch(NdFormulaException e) {
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * Long.MIN_VALUE and Long.MAX_VALUE mark unbounded ends, and open bounds map to strict
     * operators rather than being shifted. Examples: [3, 7) gives v >= 3 AND v < 7, [4, 4] gives v
     * = 4, and (-infinity, 10] gives v <= 10. The left end is checked first, so a fully unbounded
     * interval still yields v <= Long.MAX_VALUE.
     */
    public Object visit(NdVariableIntegerInterval interval, Object argument) {
        NdNamedTerm variable = interval.getVariable();
        NdBinaryFormula result;
        try {
            NdIntegerInterval iv = (NdIntegerInterval) interval.getInterval();
            long leftBound = iv.getLeftBound();
            boolean leftBoundIsOpen = iv.isLeftOpen();
            long rightBound = iv.getRightBound();
            boolean rightBoundIsOpen = iv.isRightOpen();

            if (leftBound == Long.MIN_VALUE) {
                result = new NdRelationalPredicate(this.verificationContext,
                                rightBoundIsOpen ? NdOperator.LESS :
                                    NdOperator.LESS_EQUAL,
                                variable,
                                new NdConstantInteger(rightBound));
            } else if (rightBound == Long.MAX_VALUE) {
                result = new NdRelationalPredicate(this.verificationContext,
                                leftBoundIsOpen ? NdOperator.GREATER :
                                    NdOperator.GREATER_EQUAL,
                                variable,
                                new NdConstantInteger(leftBound));
            } else {
                // Only a closed single point becomes an equality. An open point such as (4, 4)
                // falls through to v > 4 AND v < 4, which no value satisfies.
                if (leftBound == rightBound &&
                        !leftBoundIsOpen && !rightBoundIsOpen) {
                    result = new NdRelationalPredicate(this.verificationContext,
                                    NdOperator.EQUAL,
                                    variable,
                                    new NdConstantInteger(leftBound));
                } else {
                    NdRelationalPredicate r1 = new NdRelationalPredicate(
                            this.verificationContext,
                                leftBoundIsOpen ? NdOperator.GREATER :
                                    NdOperator.GREATER_EQUAL,
                                variable,
                                new NdConstantInteger(leftBound));
                    NdRelationalPredicate r2 = new NdRelationalPredicate(
                            this.verificationContext,
                                rightBoundIsOpen ? NdOperator.LESS :
                                    NdOperator.LESS_EQUAL,
                                variable,
                                new NdConstantInteger(rightBound));
                    result = new NdLogicalAndFormula(
                                this.verificationContext, r1, r2);
                }
            }
        } catch(NdFormulaException e) {
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * Same scheme as the integer visit, with negative and positive infinity marking unbounded
     * ends. For example, (0.5, infinity) gives v > 0.5, and [1.5, 2.5] gives v >= 1.5 AND v <=
     * 2.5. The bound values are wrapped in new real constants.
     */
    public Object visit(NdVariableRealInterval interval, Object argument) {
        NdNamedTerm variable = interval.getVariable();
        NdBinaryFormula result;
        NdRealInterval iv = (NdRealInterval) interval.getInterval();
        double leftBound = iv.getLeftBound();
        boolean leftBoundIsOpen = iv.isLeftOpen();
        double rightBound = iv.getRightBound();
        boolean rightBoundIsOpen = iv.isRightOpen();
        try {
            if (leftBound == Double.NEGATIVE_INFINITY) {
                result = new NdRelationalPredicate(
                                this.verificationContext,
                                rightBoundIsOpen ? NdOperator.LESS :
                                    NdOperator.LESS_EQUAL,
                                variable,
                                new NdConstantReal(rightBound));
            } else if (rightBound == Double.POSITIVE_INFINITY) {
                result = new NdRelationalPredicate(
                                this.verificationContext,
                                leftBoundIsOpen ? NdOperator.GREATER :
                                    NdOperator.GREATER_EQUAL,
                                variable,
                                new NdConstantReal(leftBound));
            } else {
                // The point test uses exact double equality, so [1.0, 1.0] gives v = 1.0, while
                // bounds that differ in the last bit give a two-sided conjunction.
                if (leftBound == rightBound &&
                        !leftBoundIsOpen && !rightBoundIsOpen) {
                    result = new NdRelationalPredicate(this.verificationContext,
                                    NdOperator.EQUAL, variable,
                                    new NdConstantReal(leftBound));
                } else {
                    NdRelationalPredicate r1 = new NdRelationalPredicate(
                            this.verificationContext,
                                leftBoundIsOpen ? NdOperator.GREATER :
                                    NdOperator.GREATER_EQUAL,
                                variable, new NdConstantReal(leftBound));
                    NdRelationalPredicate r2 = new NdRelationalPredicate(
                            this.verificationContext,
                                rightBoundIsOpen ? NdOperator.LESS :
                                    NdOperator.LESS_EQUAL,
                                variable, new NdConstantReal(rightBound));
                    result = new NdLogicalAndFormula(
                                this.verificationContext, r1, r2);
                }
            }
        } catch(NdFormulaException e) {
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * Unbounded ends are found by comparing the money amounts with the double infinities. The
     * interval's own money constants are used directly as operands instead of being rebuilt. The
     * point case compares the bounds with equals, so distinct but equal constants still produce a
     * single equality.
     */
    public Object visit(NdVariableMoneyInterval interval, Object argument) {
        NdNamedTerm variable = interval.getVariable();
        NdBinaryFormula result;
        NdMoneyInterval iv = (NdMoneyInterval) interval.getInterval();
        NdConstantMoney leftBound = iv.getLeftBound();
        boolean leftBoundIsOpen = iv.isLeftOpen();
        NdConstantMoney rightBound = iv.getRightBound();
        boolean rightBoundIsOpen = iv.isRightOpen();
        try {
            if (leftBound.getValue() == Double.NEGATIVE_INFINITY) {
                result = new NdRelationalPredicate(
                                this.verificationContext,
                                rightBoundIsOpen ? NdOperator.LESS :
                                    NdOperator.LESS_EQUAL,
                                variable, rightBound);
            } else if (rightBound.getValue() == Double.POSITIVE_INFINITY) {
                result = new NdRelationalPredicate(
                                this.verificationContext,
                                leftBoundIsOpen ? NdOperator.GREATER :
                                    NdOperator.GREATER_EQUAL,
                                variable, leftBound);
            } else {
                if (leftBound.equals(rightBound) &&
                        !leftBoundIsOpen && !rightBoundIsOpen) {
                    result = new NdRelationalPredicate(this.verificationContext,
                                    NdOperator.EQUAL,
                                    variable, leftBound);
                } else {
                    NdRelationalPredicate r1 = new NdRelationalPredicate(
                            this.verificationContext,
                                leftBoundIsOpen ? NdOperator.GREATER :
                                    NdOperator.GREATER_EQUAL,
                                variable, leftBound);
                    NdRelationalPredicate r2 = new NdRelationalPredicate(
                            this.verificationContext,
                                rightBoundIsOpen ? NdOperator.LESS :
                                    NdOperator.LESS_EQUAL,
                                variable, rightBound);
                    result = new NdLogicalAndFormula(
                                this.verificationContext, r1, r2);
                }
            }
        } catch(NdFormulaException e) {
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * Compound variables are delegated to dateIntervalFormula, which closes open bounds by a day
     * and constrains the shared date variable or builds a ternary constraint. For simple
     * variables, open bounds become strict operators with no shifting. The point test uses equals,
     * while the unbounded tests compare by identity with the negativeInfinity and positiveInfinity
     * singletons, so only those exact instances count as unbounded.
     */
    public Object visit(NdVariableDateInterval interval, Object argument) {
        NdNamedTerm variable = interval.getVariable();
        NdFormula result;
        try {
            if (variable.isCompound()) {
                result = dateIntervalFormula(variable,
                            (NdDateInterval) interval.getInterval());
            } else {
                NdDateInterval iv = (NdDateInterval) interval.getInterval();
                NdConstantDate leftBound = iv.getLeftBound();
                boolean leftBoundIsOpen = iv.isLeftOpen();
                NdConstantDate rightBound = iv.getRightBound();
                boolean rightBoundIsOpen = iv.isRightOpen();
                // A closed single point is handled first, before the infinity checks, so [d, d]
                // always gives an equality even when d is one of the infinity singletons.
                if (leftBound.equals(rightBound) &&
                        !leftBoundIsOpen && !rightBoundIsOpen) {
                    result = new NdRelationalPredicate(this.verificationContext,
                                    NdOperator.EQUAL,
                                    variable,
                                    leftBound);
                } else {
                    // An unbounded left end yields a single upper-bound constraint. For example,
                    // (-infinity, d) with an open right end gives v < d.
                    if (leftBound == NdConstantDate.negativeInfinity) {
                        result = new NdRelationalPredicate(this.verificationContext,
                                        rightBoundIsOpen ?
                                            NdOperator.LESS :
                                            NdOperator.LESS_EQUAL,
                                        variable,
                                        rightBound);
                    } else {
                        if (rightBound == NdConstantDate.positiveInfinity) {
                            result = new NdRelationalPredicate(this.verificationContext,
                                            leftBoundIsOpen ?
                                                NdOperator.GREATER :
                                                NdOperator.GREATER_EQUAL,
                                            variable,
                                            leftBound);
                        } else {
                            if (leftBound == rightBound &&
                                    !leftBoundIsOpen && !rightBoundIsOpen) {
                                result = new NdRelationalPredicate(this.verificationContext,
                                                NdOperator.EQUAL,
                                                variable,
                                                leftBound);
                            } else {
                                // A fully bounded interval gives two comparisons joined by AND. An
                                // open left end uses > and a closed one uses >=, so (d, e] gives v
                                // > d AND v <= e.
                                NdRelationalPredicate r1 = new NdRelationalPredicate(
                                        this.verificationContext,
                                            leftBoundIsOpen ? NdOperator.GREATER :
                                                NdOperator.GREATER_EQUAL,
                                            variable,
                                            leftBound);
                                NdRelationalPredicate r2 = new NdRelationalPredicate(
                                        this.verificationContext,
                                            rightBoundIsOpen ? NdOperator.LESS :
                                                NdOperator.LESS_EQUAL,
                                            variable,
                                            rightBound);
                                result = new NdLogicalAndFormula(
                                            this.verificationContext,
                                            r1, r2);
                            }
                        }
                    }
                }
            }
        } catch(NdFormulaException e) {
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * Timestamp variant of the date scheme, without a compound branch. The equals-based point test
     * comes first, then the MIN and MAX singletons, compared by identity, mark unbounded ends. An
     * open end maps to a strict operator, so [t, MAX] gives v >= t and (t, u) gives v > t AND v <
     * u.
     */
    public Object visit(NdVariableTimeStampInterval interval, Object argument) {
        NdNamedTerm variable = interval.getVariable();
        NdBinaryFormula result;
        NdTimeStampInterval iv = (NdTimeStampInterval) interval.getInterval();
        NdConstantTimeStamp leftBound = iv.getLeftBound();
        boolean leftBoundIsOpen = iv.isLeftOpen();
        NdConstantTimeStamp rightBound = iv.getRightBound();
        boolean rightBoundIsOpen = iv.isRightOpen();
        try {
            if (leftBound.equals(rightBound) &&
                    !leftBoundIsOpen && !rightBoundIsOpen) {
                result = new NdRelationalPredicate(this.verificationContext,
                                NdOperator.EQUAL,
                                variable,
                                leftBound);
            } else {
                // Only the MIN singleton instance marks an unbounded left end. A timestamp with
                // the same value but a different instance is emitted as an ordinary lower bound.
                if (leftBound == NdConstantTimeStamp.MIN) {
                    result = new NdRelationalPredicate(this.verificationContext,
                                    rightBoundIsOpen ? NdOperator.LESS :
                                        NdOperator.LESS_EQUAL,
                                    variable,
                                    rightBound);
                } else {
                    if (rightBound == NdConstantTimeStamp.MAX) {
                        result = new NdRelationalPredicate(this.verificationContext,
                                        leftBoundIsOpen ?
                                            NdOperator.GREATER :
                                            NdOperator.GREATER_EQUAL,
                                        variable,
                                        leftBound);
                    } else {
                        if (leftBound == rightBound &&
                                !leftBoundIsOpen && !rightBoundIsOpen) {
                            result = new NdRelationalPredicate(this.verificationContext,
                                            NdOperator.EQUAL,
                                            variable,
                                            leftBound);
                        } else {
                            // Both bounds are finite here, and the two comparisons share the same
                            // variable term as their left operand.
                            NdRelationalPredicate r1 = new NdRelationalPredicate(
                                            this.verificationContext,
                                                leftBoundIsOpen ?
                                                    NdOperator.GREATER :
                                                    NdOperator.GREATER_EQUAL,
                                                variable, leftBound);
                            NdRelationalPredicate r2 = new NdRelationalPredicate(
                                            this.verificationContext,
                                                rightBoundIsOpen ?
                                                    NdOperator.LESS :
                                                    NdOperator.LESS_EQUAL,
                                                variable,
                                                rightBound);
                            result = new NdLogicalAndFormula(
                                            this.verificationContext, r1, r2);
                        }
                    }
                }
            }
        } catch(NdFormulaException e) {
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * Duration variant with the same structure: an equals-based closed point gives an equality,
     * then the negativeInfinity and positiveInfinity singletons, compared by identity, give
     * one-sided constraints. Anything else gives a two-sided conjunction whose strictness follows
     * each end's openness.
     */
    public Object visit(NdVariableDurationInterval interval, Object argument) {
        NdNamedTerm variable = interval.getVariable();
        NdBinaryFormula result;
        NdDurationInterval iv = (NdDurationInterval) interval.getInterval();
        NdConstantDuration leftBound = iv.getLeftBound();
        boolean leftBoundIsOpen = iv.isLeftOpen();
        NdConstantDuration rightBound = iv.getRightBound();
        boolean rightBoundIsOpen = iv.isRightOpen();
        try {
            if (leftBound.equals(rightBound) &&
                    !leftBoundIsOpen && !rightBoundIsOpen) {
                result = new NdRelationalPredicate(this.verificationContext,
                                NdOperator.EQUAL, variable, leftBound);
            } else {
                // With an unbounded left end, only the right bound and its openness matter; for
                // example (-infinity, u] gives v <= u.
                if (leftBound == NdConstantDuration.negativeInfinity) {
                    result = new NdRelationalPredicate(this.verificationContext,
                                    rightBoundIsOpen ?
                                        NdOperator.LESS :
                                        NdOperator.LESS_EQUAL,
                                    variable, rightBound);
                } else {
                    if (rightBound == NdConstantDuration.positiveInfinity) {
                        result = new NdRelationalPredicate(this.verificationContext,
                                        leftBoundIsOpen ?
                                            NdOperator.GREATER :
                                            NdOperator.GREATER_EQUAL,
                                        variable, leftBound);
                    } else {
                        if (leftBound == rightBound &&
                                !leftBoundIsOpen && !rightBoundIsOpen) {
                            result = new NdRelationalPredicate(this.verificationContext,
                                            NdOperator.EQUAL,
                                            variable, leftBound);
                        } else {
                            // Two finite bounds give a conjunction, for example [l, u) gives v >=
                            // l AND v < u.
                            NdRelationalPredicate r1 = new NdRelationalPredicate(
                                            this.verificationContext,
                                                leftBoundIsOpen ?
                                                    NdOperator.GREATER :
                                                    NdOperator.GREATER_EQUAL,
                                                variable, leftBound);
                            NdRelationalPredicate r2 = new NdRelationalPredicate(
                                            this.verificationContext,
                                                rightBoundIsOpen ?
                                                    NdOperator.LESS :
                                                    NdOperator.LESS_EQUAL,
                                                variable, rightBound);
                            result = new NdLogicalAndFormula(
                                            this.verificationContext, r1, r2);
                        }
                    }
                }
            }
        } catch(NdFormulaException e) {
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * Compound variables go to timeIntervalFormula, which closes open bounds by one second and
     * re-reads the interval itself, so the bounds read above are used only by the simple-variable
     * path. Simple variables follow the date scheme, with the MIN and MAX time singletons,
     * compared by identity, as the unbounded ends and strict operators for open ends.
     */
    public Object visit(NdVariableTimeInterval interval, Object argument) {
        NdNamedTerm variable = interval.getVariable();
        NdFormula result;
        NdTimeInterval iv = (NdTimeInterval) interval.getInterval();
        NdConstantTime leftBound = iv.getLeftBound();
        boolean leftBoundIsOpen = iv.isLeftOpen();
        NdConstantTime rightBound = iv.getRightBound();
        boolean rightBoundIsOpen = iv.isRightOpen();
        try {
            if (variable.isCompound()) {
                result = timeIntervalFormula(variable,
                            (NdTimeInterval) interval.getInterval());
            } else {
                // The closed single point is tested with equals before the MIN and MAX checks,
                // giving v = t for [t, t].
                if (leftBound.equals(rightBound) &&
                        !leftBoundIsOpen && !rightBoundIsOpen) {
                    result = new NdRelationalPredicate(this.verificationContext,
                                    NdOperator.EQUAL,
                                    variable,
                                    leftBound);
                } else {
                    if (leftBound == NdConstantTime.MIN) {
                        result = new NdRelationalPredicate(this.verificationContext,
                                        rightBoundIsOpen ? NdOperator.LESS :
                                            NdOperator.LESS_EQUAL,
                                        variable,
                                        rightBound);
                    } else {
                        if (rightBound == NdConstantTime.MAX) {
                            result = new NdRelationalPredicate(this.verificationContext,
                                            leftBoundIsOpen ?
                                                NdOperator.GREATER :
                                                NdOperator.GREATER_EQUAL,
                                            variable,
                                            leftBound);
                        } else {
                            if (leftBound == rightBound &&
                                    !leftBoundIsOpen && !rightBoundIsOpen) {
                                result = new NdRelationalPredicate(this.verificationContext,
                                                NdOperator.EQUAL,
                                                variable,
                                                leftBound);
                            } else {
                                // Both ends are finite: (t, u] gives v > t AND v <= u.
                                NdRelationalPredicate r1 = new NdRelationalPredicate(
                                                this.verificationContext,
                                                    leftBoundIsOpen ?
                                                        NdOperator.GREATER :
                                                        NdOperator.GREATER_EQUAL,
                                                    variable,
                                                    leftBound);
                                NdRelationalPredicate r2 = new NdRelationalPredicate(
                                                this.verificationContext,
                                                    rightBoundIsOpen ?
                                                        NdOperator.LESS :
                                                        NdOperator.LESS_EQUAL,
                                                    variable,
                                                    rightBound);
                                result = new NdLogicalAndFormula(
                                                this.verificationContext, r1, r2);
                            }
                        }
                    }
                }
            }
        } catch(NdFormulaException e) {
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * Reference intervals only record nullness. The NULL singleton, matched by identity, gives
     * variable = null, and every other interval value gives variable != null.
     */
    public Object visit(
            NdVariableReferenceTypeInterval interval, Object argument) {
        NdRelationalPredicate result;
        try {
            NdNamedTerm variable = interval.getVariable();
            NdReferenceTypeInterval iv = (NdReferenceTypeInterval) interval.getInterval();
            if (iv == NdReferenceTypeInterval.NULL) {
                result = new NdRelationalPredicate(this.verificationContext,
                                NdOperator.EQUAL,
                                    variable,
                                    NdConstantNull.nullConstant);
            } else {
                result = new NdRelationalPredicate(this.verificationContext,
                                NdOperator.NOT_EQUAL,
                                    variable,
                                    NdConstantNull.nullConstant);
            }
        } catch(NdFormulaException e) {
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }

    /**
     * Returns null for a complement value while complements are ignored.
     */
    private NdFormula stringValueFormula(
            NdNamedTerm variable, NdStringInterval.StringValue sv) throws NdFormulaException {
        // Without a complement, the result is v = value. With a complement and complements not
        // ignored, v must differ from every listed value: values [a, b, c] give v != a AND (v != b
        // AND v != c). As in the other multi-value folds, more than one value reads two entries
        // before looping, so the complement list must not be empty.
        NdBinaryFormula result = null;
        if (sv.isComplement) {
            if (!this.ignoreComplement) {
                NdStringInterval.StringValue[] values = sv.getComplementValues();
                if (values.length == 1) {
                    result = new NdRelationalPredicate(this.verificationContext,
                                    NdOperator.NOT_EQUAL,
                                    variable,
                                    new NdConstantString(values[0].value));
                } else {
                    // The last two values are read first (f1 holds the last, f2 the one before
                    // it), then earlier values are prepended as the left conjunct in the loop.
                    int pos = values.length - 1;
                    NdRelationalPredicate f1 = new NdRelationalPredicate(this.verificationContext,
                            NdOperator.NOT_EQUAL,
                            variable,
                            new NdConstantString(values[pos--].value));
                    NdRelationalPredicate f2 = new NdRelationalPredicate(this.verificationContext,
                            NdOperator.NOT_EQUAL,
                            variable,
                            new NdConstantString(values[pos--].value));
                    result = new NdLogicalAndFormula(this.verificationContext, f2, f1);
                    while (pos >= 0) {
                        NdRelationalPredicate f =
                            new NdRelationalPredicate(
                                    this.verificationContext, NdOperator.NOT_EQUAL,
                                        variable,
                                        new NdConstantString(values[pos--].value));
                        result = new NdLogicalAndFormula(
                                        this.verificationContext, f, result);
                    }
                }
            }
        } else {
            result = new NdRelationalPredicate(this.verificationContext,
                            NdOperator.EQUAL,
                            variable,
                            new NdConstantString(sv.value));
        }
        return(result);
    }

    /**
     * Elements are alternatives joined by OR, folded from the end, and a null result from an
     * ignored complement is skipped. With elements [s1, complement, s3] and complements ignored,
     * the last two give only v = s3, and the loop prepends v = s1, giving (v = s1) OR (v = s3). A
     * single complement element that is ignored gives null.
     */
    public Object visit(NdVariableStringInterval interval, Object argument) {
        NdNamedTerm variable = interval.getVariable();
        NdFormula result;
        NdStringInterval iv = (NdStringInterval) interval.getInterval();
        try {
            NdStringInterval.StringValue[] elements = iv.getElements();

            // A single element is returned directly, so an ignored complement here makes the whole
            // interval produce null.
            if (elements.length == 1) {
                result = stringValueFormula(variable, elements[0]);
            } else {
                int pos = elements.length - 1;

                NdFormula f2 = stringValueFormula(variable, elements[pos--]);
                NdFormula f1 = stringValueFormula(variable, elements[pos--]);
                // The last two elements are checked separately so that an ignored complement among
                // them does not create an OR with a null operand; if both are null, the result
                // starts as null.
                if (f1 == null) {
                    result = f2;
                } else if (f2 == null) {
                    result = f1;
                } else {
                    result = new NdLogicalOrFormula(
                                this.verificationContext, f1, f2);
                }
                // Earlier elements are prepended as the left disjunct only when they produce a
                // formula, so ignored complements anywhere in the list leave no trace in the
                // result.
                while (pos >= 0) {
                    NdFormula f = stringValueFormula(variable, elements[pos--]);
                    if (f != null) {
                        result = new NdLogicalOrFormula(
                                        this.verificationContext, f, result);
                    }
                }
            }
        } catch(NdFormulaException e) {
            // On a formula error the string constraint becomes null, and the enclosing conjoin
            // then returns null for the whole shape.
            result = null;
            NdBaseObject.advAssert(false);
        }
        return(result);
    }
}
