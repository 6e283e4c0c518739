/*
 * Turns a shape tree into readable constraint text, such as parenthesised conditions joined by
 * "and". The inherited traversal visits children first and passes their StringBuffer texts as the
 * args array, so each composite visit only joins texts. Interval and constraint visits build the
 * text for one variable or one linear constraint. An empty buffer means a part leaves no region,
 * and the combo and polyhedron visits then empty their own result. Time and date variables, which
 * are compound terms, are printed as bounds on a seconds value via timeConstraintText. _context,
 * set by print, supplies type derivation and the money currency.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntegerInterval;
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
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdNormalizedConstantDate;
import com.quarilix.verifier.predicate.NdNormalizedConstantTime;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdTimeConstraintVariable;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelType;

public class NdShapePrinterSrlAnalytic extends NdShapePrinterTraverser
        implements NdShapePrinter {

    /**
     * Joins the first two child texts with " and ". An empty second text empties the whole result,
     * following the same empty-means-no-region rule as the polyhedron visit; e.g. ["a", ""] gives
     * "". Components past index 1 are not read.
     */
    public Object visit(NdComboShape comboShape, Object args) {
        StringBuffer[] components = (StringBuffer[]) args;

        // At least one child text is required, because components[0] is read unconditionally.
        NdBaseObject.advAssert(components.length > 0);

        StringBuffer comboShapeString = new StringBuffer();
        comboShapeString.append(components[0]);
        if(components.length > 1) {
            if(components[1].length() > 0) {
                comboShapeString.append(" and ").append(components[1]);
            }
            else {
                comboShapeString.setLength(0); // discard it
            }
        }

        return comboShapeString;
    }

    /**
     * Wraps each child text in parentheses and joins them with " and ", e.g. ["x > 1", "y < 2"]
     * gives "(x > 1) and (y < 2)". At the first empty child the buffer is cleared and the loop
     * stops, so one empty constraint yields an empty polyhedron. No children at all also give an
     * empty string.
     */
    public Object visit(NdPolyhedron polyhedron, Object args) {
        StringBuffer[] components = (StringBuffer[]) args;

        StringBuffer polyhedronString = new StringBuffer();

        for (int i = 0; i < components.length; i ++) {

            if (components[i].length() == 0) {
                polyhedronString.setLength(0); // discard it
                break; // an empty component makes the whole polyhedron empty
            }

            polyhedronString.append('(').append(components[i]).append(')');
            if (i < components.length - 1) {
                polyhedronString.append(" and ");
            }
        }

        return polyhedronString;
    }

    /**
     * Builds a printable constant of the given type from a double. Real type gives a real
     * constant. Integer type gives an integer constant when the value is whole and a real one
     * otherwise. Money gives an amount in the context's default mapping currency. Types are
     * matched by identity against the shared type objects, and any other type trips the assertion
     * and yields null.
     */
    private NdConstantTerm makeConstantTerm(NdVerificationContext context, 
            NdModelType type, double value) {
        
        // TODO Enumerated constant is not implemented here

        NdConstantTerm constantTerm;

        if (type == NdConstantReal.realType) {
            constantTerm = new NdConstantReal(value);
        }
        else if (type == NdConstantInteger.integerType) {
            // A cast to long drops the fraction, so equality means the value is whole: 3.0 becomes
            // integer 3, while 3.5 stays a real constant.
            if ((long) value == value) {
                // Integral constant
                constantTerm = new NdConstantInteger((long) value);
            }
            else {
                // Fractional constant
                constantTerm = new NdConstantReal(value);
            }
        }
        else if (type == NdConstantMoney.moneyType) {
            constantTerm = new NdConstantMoney(
                    context.getCurrencyManager().getDefaultMappingCurrency().amount(value));
        }
        else {
            // Should never happen
            NdBaseObject.advAssert(false);
            constantTerm = null;
        }

        return constantTerm;
    }

    /**
     * Builds the text of one time or date bound from a seconds value. A primary bound starts with
     * "effective " (plus "everyday " for the time variable). A secondary bound, the second half of
     * a range, gets no prefix, so the two halves read as one phrase. Strict bounds are made
     * inclusive by moving one second, e.g. > 100 prints as from 101, formatted as a time or date.
     * For the time variable, an empty result means no value is left.
     */
    private StringBuffer timeConstraintText(
            boolean isSecondaryBound,
            NdOperator direction,
            NdTimeConstraintVariable ndTimeConstraintVariable, long secondsValue) {

        StringBuffer constraintText = new StringBuffer();
        if (!isSecondaryBound) {
            constraintText.append("effective ");
            if (ndTimeConstraintVariable == NdTimeConstraintVariable.TIME_VARIABLE) {
                constraintText.append("everyday ");
            }
        }

        if (direction == NdOperator.GREATER_EQUAL) {
            constraintText.append("from ");
        }
        else if (direction == NdOperator.LESS_EQUAL) {
            constraintText.append("to ");
        }
        else if (direction == NdOperator.GREATER) {
            constraintText.append("from ");
            // Adjust value for strict inequality
            secondsValue++;
        }
        else if (direction == NdOperator.LESS) {
            constraintText.append("to ");
            // Adjust value for strict inequality
            secondsValue--;
        }
        else if (direction == NdOperator.EQUAL) {
            constraintText.append("equal to ");
        }
        else {
            // Any other operator trips the assertion; no direction word is added and the value is
            // used unchanged.
            NdBaseObject.advAssert(false);
        }
        // Check absence first
        if (ndTimeConstraintVariable == NdTimeConstraintVariable.TIME_VARIABLE) {
            // The range test uses the already adjusted value: with LESS and a value of
            // MIN_SECONDS, the value becomes MIN_SECONDS - 1 and the text is emptied. Date values
            // get no range test here.
            if (secondsValue >= NdNormalizedConstantTime.MIN_SECONDS
                    && secondsValue <= NdNormalizedConstantTime.MAX_SECONDS) {
                if (secondsValue == NdNormalizedConstantTime.MIN_SECONDS
                        && direction == NdOperator.GREATER) {
                    // Time domain, nothing left
                    constraintText.setLength(0);
                }
                else if (secondsValue == NdNormalizedConstantTime.MAX_SECONDS
                        && direction == NdOperator.LESS) {
                    // Time domain, nothing left
                    constraintText.setLength(0);
                }
            }
            else {
                // Outside the time domain
                constraintText.setLength(0);
            }
        }
        // The value is appended only to a non-empty text, so a cleared buffer still reads as empty
        // to callers.
        if (constraintText.length() > 0) {
            if (ndTimeConstraintVariable == NdTimeConstraintVariable.TIME_VARIABLE) {
                constraintText.append(
                        new NdNormalizedConstantTime(secondsValue).toString()
                );
            }
            else {
                constraintText.append(
                        new NdNormalizedConstantDate(secondsValue).toString()
                );
            }
        }
        return constraintText;
    }

    /**
     * Prints an integer interval over the time or date variable as "effective from A to B" style
     * text. A left bound of Long.MIN_VALUE or a right bound of Long.MAX_VALUE is treated as
     * unbounded, so only the other bound is printed, as a primary bound. A closed single point
     * prints with "equal to". E.g. [100, 200) prints from the value 100 to the value 199, because
     * the open right end is moved by one.
     */
    private StringBuffer timeIntervalText(NdTimeConstraintVariable ndTimeConstraintVariable,
            NdIntegerInterval intervalValue) {
        StringBuffer timeIntervalText;

        // Pick up low and high bounds of the interval
        long lowBound = intervalValue.getLeftBound();
        boolean isLowBoundOpen = intervalValue.isLeftOpen();
        long highBound = intervalValue.getRightBound();
        boolean isHighBoundOpen = intervalValue.isRightOpen();
        // The left-unbounded test comes first, so an interval unbounded on both ends takes this
        // branch.
        if (lowBound == Long.MIN_VALUE) {
            // Compose low bound only
            timeIntervalText = timeConstraintText(false,
                    (isHighBoundOpen ? NdOperator.LESS : NdOperator.LESS_EQUAL),
                    ndTimeConstraintVariable, highBound);
        }
        else if (highBound == Long.MAX_VALUE) {
            // Compose high bound only
            timeIntervalText = timeConstraintText(false,
                    (isLowBoundOpen ? NdOperator.GREATER : NdOperator.GREATER_EQUAL),
                    ndTimeConstraintVariable, lowBound);
        }
        else if (lowBound == highBound && !isLowBoundOpen && !isHighBoundOpen) {
            // Compose equality
            timeIntervalText = timeConstraintText(false, NdOperator.EQUAL,
                    ndTimeConstraintVariable, lowBound);
        }
        else {
            // Compose both lower and upper bounds

            // Low bound
            timeIntervalText = timeConstraintText(false,
                    (isLowBoundOpen ? NdOperator.GREATER : NdOperator.GREATER_EQUAL),
                    ndTimeConstraintVariable, lowBound);

            // Separator
            timeIntervalText.append(' ');

            // High bound
            timeIntervalText.append(
                    timeConstraintText(true,
                    (isHighBoundOpen ? NdOperator.LESS : NdOperator.LESS_EQUAL),
                    ndTimeConstraintVariable, highBound));
        }
        return timeIntervalText;
    }

    /**
     * Finds the common type of a constraint's variables. The time and date variables are mapped to
     * the time and date types. Each further non-null variable is then folded in through the
     * context's type derivation for an EQUAL comparison. variables[0] must not be null, while null
     * later slots, such as a constant right-hand side, are skipped. If derivation throws, the
     * assertion fires and the type found so far is returned.
     */
    private NdModelType deriveVariablesType(NdNamedTerm[] variables) {
        NdModelType constraintVariablesType = variables[0].getType();
        if (variables[0] == NdTimeConstraintVariable.DATE_VARIABLE) {
            constraintVariablesType = NdConstantDate.dateType;
        }
        else if (variables[0] == NdTimeConstraintVariable.TIME_VARIABLE) {
            constraintVariablesType = NdConstantTime.timeType;
        }
        try {
            for (int i = 1; i < variables.length; i++) {
                if (variables[i] != null) {
                    NdModelType nextVariableType = variables[i].getType();

                    if (variables[i] == NdTimeConstraintVariable.DATE_VARIABLE) {
                        nextVariableType = NdConstantDate.dateType;
                    }
                    else if (variables[i] == NdTimeConstraintVariable.TIME_VARIABLE) {
                        nextVariableType = NdConstantTime.timeType;
                    }

                    constraintVariablesType = _context.deriveBinaryExpressionType(
                            NdOperator.EQUAL,
                            constraintVariablesType,
                            nextVariableType);
                }
            }
        }
        catch (NdVerificationException verificationException) {
            // Should never happen
            NdBaseObject.advAssert(false);
        }

        return constraintVariablesType;
    }

    /**
     * Prints a linear constraint. coefs and variables are parallel arrays whose last slot is the
     * right-hand side: either a variable with its coefficient or, when variables[last] is null,
     * the constant coefs[last]. E.g. coefs [2, -1, 10] over [x, y, null] with <= prints as 2*x - y
     * <= 10, with each constant and the operator printed through their own text.
     */
    public Object visit(NdPolyhedralConstraint hyperplane, Object args) {

        StringBuffer constraintString = new StringBuffer();

        double[] coefs = hyperplane.getCoefficients();
        NdNamedTerm[] variables = hyperplane.getVariables();
        NdOperator operator = hyperplane.getOperator();

        boolean firstCoef = true;

        // Derived even for the compound case, but only used when the right-hand side is a
        // constant.
        NdModelType constraintVariablesType = deriveVariablesType(variables);

        // A compound first variable is the time or date variable. coefs[1] is taken as its seconds
        // value, truncated to long, and printed as one primary bound with the constraint's own
        // operator, so coefs needs at least two entries.
        if (variables[0].isCompound()) {
            // Just time interval for now
            constraintString = timeConstraintText(false, operator,
                    (NdTimeConstraintVariable) variables[0], (long) coefs[1]);
        }
        else {
            // Iterate over general constraint
            for (int i = 0; i < coefs.length - 1; i++) {

                // Write "+" or "-"
                if (firstCoef) {
                    firstCoef = false;
                    // Only the first term shows its sign directly, as a leading '-'. Later terms
                    // carry the sign in the " + " or " - " separator, and every coefficient itself
                    // is printed as its absolute value.
                    if (coefs[i] < 0) {
                        constraintString.append('-');
                    }
                } else {
                    if (coefs[i] > 0) {
                        constraintString.append(" + ");
                    } else {
                        constraintString.append(" - ");
                    }
                }

                // Coefficient
                if (coefs[i] == 1 || coefs[i] == -1) {
                    // Suppress "1"
                    constraintString.append(variables[i]);
                }
                else {
                    // Force "|coef|" to be positive
                    NdConstantTerm coef = makeConstantTerm(_context, variables[i].type, Math.abs(coefs[i]));
                    // makeConstantTerm uses this variable's own type, so for an integer-typed
                    // variable a whole coefficient becomes an integer constant.
                    constraintString.append(coef).append("*").append(variables[i]);
                }
            }

            // RHS
            int last = coefs.length - 1;
            constraintString.append(' ').append(operator.toString()).append(' ');
            // A right-hand variable keeps its sign as a leading '-'. A constant right-hand side is
            // printed with its sign, using the common variable type, so a whole value over integer
            // variables becomes an integer constant.
            if (variables[last] != null) {
                // Force "|coef|" to be positive
                if (coefs[last] < 0) {
                    constraintString.append("-");
                }
                if (coefs[last] == 1 || coefs[last] == -1) {
                    constraintString.append(variables[last]);
                }
                else {
                    NdConstantTerm coef = makeConstantTerm(_context, variables[last].type, Math.abs(coefs[last]));
                    constraintString.append(coef).append("*").append(variables[last]);
                }
            }
            else {
                constraintString.append(makeConstantTerm(_context, constraintVariablesType, coefs[last]));
            }
        }

        return constraintString;
    }

    /**
     * Joins the child texts with " and ", without parentheses and without the empty-text check of
     * the polyhedron visit; e.g. ["a", "b", "c"] gives "a and b and c".
     */
    public Object visit(NdHyperCube cube, Object args) {
        StringBuffer[] components = (StringBuffer[]) args;

        StringBuffer cubeString = new StringBuffer();

        for (int i = 0; i < components.length; i++) {
            cubeString.append(components[i]);
            if (i < components.length - 1) {
                cubeString.append(" and ");
            }
        }

        return cubeString;
    }

    /**
     * Prints "(name = true)" or "(name = false)" from the interval's single value.
     */
    public Object visit(NdVariableBooleanInterval booleanInterval, Object args) {

        // Extract interval variable and value
        String variableName = booleanInterval.getVariableName();
        boolean intervalValue = booleanInterval.getValue();

        // Form the string
        StringBuffer booleanText = new StringBuffer();
        booleanText.append('(').append(variableName);
        
        if(intervalValue) {
            booleanText.append(" = true");
        }
        else {
            booleanText.append(" = false");
        }
        
        booleanText.append(')');
        
        return booleanText;
    }

    /**
     * Lists each allowed item as "name = item", joined with " or " inside one pair of parentheses,
     * e.g. "(v = A or v = B)". An empty item array prints "()".
     */
    public Object visit(NdVariableEnumeratedTypeInterval enumeratedTypeInterval, Object args) {

        // Extract interval variable and value
        String variableName = enumeratedTypeInterval.getVariableName();
        NdModelEnumeratedItemType[] intervalValue =
            enumeratedTypeInterval.getIntervalValue();

        // Form the string
        StringBuffer enumText = new StringBuffer();
        enumText.append('(');
        for (int i = 0; i < intervalValue.length; i++) {
            enumText.append(variableName).append(" = ").
                    append(intervalValue[i].getName());
            if(i < (intervalValue.length - 1)) {
               enumText.append(" or ");
            }
        }

        enumText.append(')');
        return enumText;
    }

    /**
     * A true value prints "(name = null)" and a false one prints "(name = not null)".
     */
    public Object visit(NdVariableReferenceTypeInterval referenceTypeInterval, Object args) {
        
        // Extract interval variable and value
        String variableName = referenceTypeInterval.getVariableName();
        boolean intervalValue = referenceTypeInterval.getValue();

        // Form the string
        StringBuffer referenceText = new StringBuffer();
        referenceText.append('(').append(variableName);

        if(intervalValue) {
            referenceText.append(" = null");
        }
        else {
            referenceText.append(" = not null");
        }

        referenceText.append(')');

        return referenceText;
    }

    /**
     * Unlike the other interval visits, this returns the interval's analytical text directly
     * instead of copying it into a new buffer.
     */
    public Object visit(NdVariableStringInterval stringInterval, Object args) {

        // Extract interval variable and value
        String variableName = stringInterval.getVariableName();

        return stringInterval.getInterval().toAnalyticalString(variableName);
    }

    /**
     * Integer intervals over the compound time or date variable go through timeIntervalText for
     * the "effective ..." wording. All other integer variables use the interval's own analytical
     * text.
     */
    public Object visit(NdVariableIntegerInterval integerInterval, Object args) {

        // Form the string
        StringBuffer integerText = new StringBuffer();

        NdNamedTerm ndNamedTerm = integerInterval.getVariable();
        if (ndNamedTerm.isCompound()) {
            integerText = timeIntervalText(
                    (NdTimeConstraintVariable) ndNamedTerm,
                    (NdIntegerInterval) integerInterval.getInterval());
        }
        else {
            // Form a constraint
            integerText.append(integerInterval.getInterval().
                    toAnalyticalString(integerInterval.getVariableName()));
        }

        return integerText;
    }

    /**
     * Real, money, time, date, timestamp and duration intervals are all printed the same way: the
     * interval's analytical text for the variable name, copied into a new buffer.
     */
    public Object visit(NdVariableRealInterval realInterval, Object args) {
        
        // Form the string
        StringBuffer realText = new StringBuffer();

        // Form a constraint
        realText.append(realInterval.getInterval().
                toAnalyticalString(realInterval.getVariableName()));

        return realText;
    }

    public Object visit(NdVariableMoneyInterval moneyInterval, Object args) {

        // Form the string
        StringBuffer moneyText = new StringBuffer();

        // Form a constraint
        moneyText.append(moneyInterval.getInterval().
                toAnalyticalString(moneyInterval.getVariableName()));

        return moneyText;
    }

    /**
     * Intervals of this kind print through toAnalyticalString, not through the "effective" wording
     * used for compound integer variables.
     */
    public Object visit(NdVariableTimeInterval timeInterval, Object args) {

        // Form the string
        StringBuffer timeText = new StringBuffer();

        // Form a constraint
        timeText.append(timeInterval.getInterval().
                toAnalyticalString(timeInterval.getVariableName()));

        return timeText;
    }

    public Object visit(NdVariableDateInterval dateInterval, Object args) {

        // Form the string
        StringBuffer dateText = new StringBuffer();

        // Form a constraint
        dateText.append(dateInterval.getInterval().
                toAnalyticalString(dateInterval.getVariableName()));

        return dateText;
    }

    public Object visit(NdVariableTimeStampInterval timeStampInterval, Object args) {

        // Form the string
        StringBuffer timeStampText = new StringBuffer();

        // Form a constraint
        timeStampText.append(timeStampInterval.getInterval().
                toAnalyticalString(timeStampInterval.getVariableName()));

        return timeStampText;
    }

    public Object visit(NdVariableDurationInterval durationInterval, Object args) {

        // Form the string
        StringBuffer durationText = new StringBuffer();

        // Form a constraint
        durationText.append(durationInterval.getInterval().
                toAnalyticalString(durationInterval.getVariableName()));

        return durationText;
    }
}
