package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;

/**
 * The <code>NdBooleanFilterExpressionEvaluator</code> class is
 * specialized to the task of receiving actual (found) and
 * configured (expected) objects, checking to see if either are
 * of an unacceptable type (non-<code>Boolean</code>, anything
 * other than <code>true</code> or <code>false</code>) and 
 * constructing the appropriate Boolean objects that it then
 * compares based on the specified operator to return the
 * evaluation result.
 * <br><br>
 * Boolean expressions only support equality and inequality
 * operators.
 */
public class NdBooleanFilterExpressionEvaluator 
    extends NdAbstractFilterExpressionEvaluator {

    // equal, not equal
    private static final int[] VALID_OPERATORS = {
        301,
        311
    };

    /**
     * Strings accepted as Boolean operands. They are compared ignoring case.
     */
    private String trueLiteral;
    private String falseLiteral;
    
    /**
     * Constructor that will configure the evaluator to accept
     * the strings <code>true</code> and <code>false</code>.
     */
    public NdBooleanFilterExpressionEvaluator() {
        this.trueLiteral = "true";
        this.falseLiteral = "false";
    }

    /**
     * Utility method to convert an object to a <code>Boolean</code>
     * @param obj   object containing a 'Boolean'
     * @return      parsed Boolean object
     * @throws <code>NdRomException</code> if the object cannot be
     *           successfully parsed to a Boolean
     */
    private Boolean parseBoolean(Object obj, final String name)
        throws NdRomException {
    
        // Accepts a Boolean, or a String matching trueLiteral or falseLiteral ignoring case, so
        // "TRUE" parses to true. Null and every other value raise NdRomException, so
        // evaluateScalar never sees a null operand.
        Boolean value = null;
        
        if (obj != null) {
            if (obj instanceof Boolean) {
                value = (Boolean) obj;
            } else if (obj instanceof String &&
                     (((String) obj).equalsIgnoreCase(trueLiteral) ||
                      ((String) obj).equalsIgnoreCase(falseLiteral))) {
                // new Boolean(String) is true only for "true", ignoring case. This parse therefore
                // agrees with trueLiteral only while it stays "true".
                value = new Boolean((String) obj);
            } else {
                throw new NdRomException(
                    NdStrings.formatTwo(
                        "BooleanFilterExpressionConfiguredWithNonBooleanArgument", name, obj));
            }
        } else {
            throw new NdRomException(
                NdStrings.formatTwo(
                    "BooleanFilterExpressionConfiguredWithNullArgument", name, obj));
        }
            
        return value;
    }

    /**
     * @return the set of valid operators applicable for boolean
     *         expression operands
     */
    protected int[] getValidOperators() {
        return VALID_OPERATORS;
    }

    /**
     * Evaluate the operands based on the operator.
     * 
     * @param   actualValue actual operand found
     * @param   expectedValue expected operand 
     * @param   operator application function
     * @return  <code>true</code> if the operand validation is
     *          satisfied
     * @throws <code>NdRomException</code> if an operand cannot be
     *          converted to a Boolean
     */
    protected boolean evaluateScalar(
            final Object actualValue, final Object expectedValue, final int operator)
        throws NdRomException {

        boolean result = false;
        Boolean actualBoolean;
        Boolean expectedBoolean;

        // Both operands are parsed before the operator is looked at, so a bad operand fails even
        // for an operator the switch does not handle.
        actualBoolean = parseBoolean(
                          actualValue, NdStrings.getString("ActualValue"));
        expectedBoolean = parseBoolean(
                            expectedValue, NdStrings.getString("ConfiguredValue"));

        // An operator outside these two cases leaves the result false.
        switch (operator) {

            case 301:
                result = actualBoolean.equals(expectedBoolean);
                break;

            case 311:
                result = !(actualBoolean.equals(expectedBoolean));
                break;
        }

        return result;
    }
}
