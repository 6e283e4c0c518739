/*
 * Prints a variable's integer or real interval as a parenthesised inequality for decision tree
 * node messages, replacing the SRL analytic shape printer's output for these two interval types.
 * Both visit methods apply the same rules and differ only in the bound type.
 */
package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.verifier.cfa.spatial.NdShapePrinterSrlAnalytic;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableIntegerInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableRealInterval;

public class NdDecisionTreeNodeShapePrinter extends NdShapePrinterSrlAnalytic {
    public Object visit(NdVariableIntegerInterval interval, Object arg) {
        StringBuffer result = new StringBuffer();
        long leftBound = interval.getLeftBound();
        long rightBound = interval.getRightBound();

        result.append('(');

        // A left-infinite interval prints only its upper bound, for example (n < 5) when the right
        // end is open; this test comes before the right-infinite one.
        if (interval.isLeftInfinite()) {
            final String rightPredicate = interval.isRightOpen() ? "<" : "<=";
            result.append(interval.getVariableName()).append(' ').append(rightPredicate).append(' ').append(rightBound);
        } else if (interval.isRightInfinite()) {
            // A right-infinite interval prints only its lower bound, such as (n >= 0) when the
            // left end is closed.
            final String leftPredicate = interval.isLeftOpen() ? ">" : ">=";

            result.append(interval.getVariableName()).append(' ').append(leftPredicate).append(' ').append(leftBound);
        } else {
            // A closed interval with equal bounds holds a single value, so [3, 3] prints as (n =
            // 3).
            if (leftBound == rightBound && !interval.isLeftOpen() && !interval.isRightOpen()) {
                result.append(interval.getVariableName()).append(' ').append("=").append(' ').append(leftBound);
            } else {
                // Otherwise both bounds appear with the variable between them; an open left end at
                // 0 and a closed right end at 5 print as (0 < n <= 5).
                final String leftPredicate = interval.isLeftOpen() ? "<" : "<=";
                final String rightPredicate = interval.isRightOpen() ? "<" : "<=";
                result.append(leftBound).append(' ').append(leftPredicate).append(' ').append(interval.getVariableName()).append(' ').append(rightPredicate).append(' ').append(rightBound);
            }
        }

        result.append(')');

        return result;
    }

    public Object visit(NdVariableRealInterval interval, Object arg) {
        StringBuffer result = new StringBuffer();
        double leftBound = interval.getLeftBound();
        double rightBound = interval.getRightBound();

        result.append('(');

        if (interval.isLeftInfinite()) {
            final String rightPredicate = interval.isRightOpen() ? "<" : "<=";
            result.append(interval.getVariableName()).append(' ').append(rightPredicate).append(' ').append(rightBound);
        } else if (interval.isRightInfinite()) {
            final String leftPredicate = interval.isLeftOpen() ? ">" : ">=";

            result.append(interval.getVariableName()).append(' ').append(leftPredicate).append(' ').append(leftBound);
        } else {
            // Real bounds are compared with exact double equality, so only bounds with the same
            // double value print as a single value.
            if (leftBound == rightBound && !interval.isLeftOpen() && !interval.isRightOpen()) {
                result.append(interval.getVariableName()).append(' ').append("=").append(' ').append(leftBound);
            } else {
                final String leftPredicate = interval.isLeftOpen() ? "<" : "<=";
                final String rightPredicate = interval.isRightOpen() ? "<" : "<=";
                result.append(leftBound).append(' ').append(leftPredicate).append(' ').append(interval.getVariableName()).append(' ').append(rightPredicate).append(' ').append(rightBound);
            }
        }

        result.append(')');

        return result;
    }
}
