/*
 * Base for evaluators that compare numbers: subclasses supply the conversion and the comparison,
 * and evaluateScalar chains the two.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;

/**
 * Base class for numeric expression evaluators.
 */
public abstract class NdNumericFilterExpressionEvaluator extends NdAbstractFilterExpressionEvaluator
{
    /** Valid operator constants */
    private static final int validOperators[] = new int[] {
            301, 311, 341, 321,
            381, 361
    };

    /**
     * Returns the class-wide array itself, which holds the six codes handled by the subclasses'
     * switches.
     */
    protected int[] getValidOperators() {
        return validOperators;
    }

    protected abstract Number getValidNumberValue(Object value, String label) throws NdRomException;

    protected abstract boolean evaluateNumber(Number a, Number b, int operator);

    /**
     * The actual value is converted before the configured one, so if both are invalid the error
     * names the actual value. No comparison runs once either conversion fails.
     */
    protected boolean evaluateScalar(Object actualValue, Object expectedValue, int operator)
            throws NdRomException {
        Number actualNumber = getValidNumberValue(actualValue, NdStrings.getString("ActualValue"));
        Number expectedNumber = getValidNumberValue(expectedValue, NdStrings.getString("ConfiguredValue"));
        boolean result = false;
        result = evaluateNumber(actualNumber, expectedNumber, operator);
        return result;
    }

}
