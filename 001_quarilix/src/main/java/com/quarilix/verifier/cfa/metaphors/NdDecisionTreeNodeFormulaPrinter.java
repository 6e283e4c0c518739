/*
 * Prints formulas for decision tree nodes, rendering a conjunction of two comparisons on the same
 * variable as one range with the variable between its two bounds. Every other formula shape is
 * handed to the SRL analytic printer it extends.
 */
package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.verifier.cfa.spatial.formula.NdSrlAnalyticFormulaPrinter;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdRelationalPredicate;

public class NdDecisionTreeNodeFormulaPrinter extends NdSrlAnalyticFormulaPrinter {
    /**
     * Negation formulas print as a minus sign followed by their first child; anything else prints
     * via toString.
     */
    private StringBuffer printOperand(NdFormula formula) throws NdFormulaException {
        StringBuffer result = new StringBuffer();
        if (formula instanceof NdArithmeticalMinusFormula) {
            result = result.append('-').append(((NdArithmeticalMinusFormula) formula).getChildren()[0]);
        } else result.append(formula.toString());
        return result;
    }

    /**
     * Mirrors an inequality so that a bound moved to the left of the variable keeps its meaning: x
     * GREATER_EQUAL 1 becomes 1 LESS_EQUAL x. Other operators are returned unchanged.
     */
    private NdOperator flipOperator(NdOperator operator) {
        NdOperator result;

        if (operator == NdOperator.GREATER)
            result = NdOperator.LESS;
        else if (operator == NdOperator.GREATER_EQUAL)
            result = NdOperator.LESS_EQUAL;
        else if (operator == NdOperator.LESS)
            result = NdOperator.GREATER;
        else if (operator == NdOperator.LESS_EQUAL)
            result = NdOperator.GREATER_EQUAL;
        else
            result = operator;

        return result;
    }

    public Object visit(NdLogicalAndFormula o, Object arg) throws NdFormulaException {
        StringBuffer result = new StringBuffer();

        // The range form needs both sides of the AND to be comparisons whose left operand is the
        // same variable.
        if (o.left instanceof NdRelationalPredicate && o.right instanceof NdRelationalPredicate) {
            NdRelationalPredicate leftPredicate = (NdRelationalPredicate) o.left;
            NdRelationalPredicate rightPredicate = (NdRelationalPredicate) o.right;

            if (leftPredicate.left.equals(rightPredicate.left)) {
                NdFormula variable = leftPredicate.left;
                // If the right comparison is a lower bound, the sides swap so the lower bound
                // prints first. For x LESS 10 and x GREATER 1, the output parts are 1, LESS
                // (GREATER flipped), x, LESS, 10.
                boolean swapped = rightPredicate.operator == NdOperator.GREATER || rightPredicate.operator == NdOperator.GREATER_EQUAL;

                StringBuffer leftOperand = swapped ? printOperand(rightPredicate.right) : printOperand(leftPredicate.right);
                StringBuffer rightOperand = swapped ? printOperand(leftPredicate.right) : printOperand(rightPredicate.right);
                NdOperator leftOperator = swapped ? rightPredicate.operator : leftPredicate.operator;
                NdOperator rightOperator = swapped ? leftPredicate.operator : rightPredicate.operator;

                leftOperator = flipOperator(leftOperator);

                result.append('(').append(leftOperand).append(' ').append(leftOperator).append(' ').append(variable).
                        append(' ').append(rightOperator).append(' ').append(rightOperand).append(')');
            } else {
                // Comparisons on different variables are joined with "and" inside parentheses,
                // each printed by its own toString.
                result.append('(').append(leftPredicate).append(" and ").append(rightPredicate).append(')');
            }
        } else
            result = (StringBuffer) super.visit(o, arg);

        return result;
    }
}
