/*
 * Compares two values as doubles for numeric filter expressions: getValidNumberValue converts each
 * side, then compareDoubles applies the relational test that an integer operator code selects.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;

public class NdDoubleFilterExpressionEvaluator extends NdNumericFilterExpressionEvaluator
{
    /**
     * Each listed code picks one Java comparison, and any other code reaches default and yields
     * false. If either side is NaN, every test is false except the one using !=, which is true.
     */
    private boolean compareDoubles(double a, double b, int operator) {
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
     * Only a Double or a String is accepted. A String such as "2.5" is parsed to 2.5, while an
     * Integer, a Long or unparsable text like "abc" raises NdRomException naming the label and
     * value, and null raises the null-argument error.
     */
    protected Number getValidNumberValue(Object value, String label) throws NdRomException {
        if (value != null) {
            if (value instanceof Double) {
                return (Double)value;
            }
            if (value instanceof String) {
                try {
                    return new Double((String)value);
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

    protected boolean evaluateNumber(Number a, Number b, int operator) {
        return compareDoubles(
                a.doubleValue(), b.doubleValue(), operator);
    }
}
