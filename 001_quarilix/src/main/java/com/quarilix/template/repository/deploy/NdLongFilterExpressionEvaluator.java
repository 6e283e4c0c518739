/*
 * Compares two values as longs for numeric filter expressions: getValidNumberValue converts each
 * side, then compareLongs applies the comparison that an integer operator code selects.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;

public class NdLongFilterExpressionEvaluator extends NdNumericFilterExpressionEvaluator
{
    /**
     * An operator code not listed here falls to default and makes the comparison false instead of
     * raising an error.
     */
    private boolean compareLongs(long a, long b, int operator) {
        boolean result = false;
        switch (operator) {
            case 301:
                result = a == b;
                break;
            case 311:
                result = a != b;
                break;
            case 341:
                result = a > b;
                break;
            case 321:
                result = a < b;
                break;
            case 381:
                result = a >= b;
                break;
            case 361:
                result = a <= b;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Accepts only a Long or a String holding a whole number: "42" gives 42, but "4.2", "abc", an
     * Integer or a Double raise NdRomException naming the label and value, and null raises the
     * null-argument error.
     */
    protected Number getValidNumberValue(Object value, String label) throws NdRomException {
        if (value != null) {
            if (value instanceof Long) {
                return (Long)value;
            }
            if (value instanceof String) {
                try {
                    return new Long((String)value);
                }
                catch (NumberFormatException e) {
                    throw new NdRomException(NdStrings.formatTwo(
                            "NumericFilterExpressionConfiguredWithNonNumericArgument", label, value), e);
                }
            }
            throw new NdRomException(NdStrings.formatTwo(
                    "NumericFilterExpressionConfiguredWithNonNumericArgument", label, value));
        }
        throw new NdRomException(
                NdStrings.formatOne("NumericFilterExpressionConfiguredWithNullArgument", label));
    }

    /**
     * Both arguments come from getValidNumberValue, so they are Long values and longValue loses
     * nothing.
     */
    protected boolean evaluateNumber(Number a, Number b, int operator) {
        return compareLongs(a.longValue(), b.longValue(), operator);
    }
}
