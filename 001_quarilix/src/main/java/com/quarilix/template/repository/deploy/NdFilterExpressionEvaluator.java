package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;

/**
 * Interface all binary expression evaluators should implement.
 */
public interface NdFilterExpressionEvaluator
{
    /**
     * Evaluate a binary expression.
     *
     * @param actualValue The actual value.
     * @param expectedValues The expected value.
     * @param operator The operator.
     * @return True if actualValue operator expectedValue is true
     * (e.g. actualValue EQ expectedValue), false otherwise.
     */
    boolean evaluate(Object actualValue, Object expectedValues, String operator)
            throws NdRomException;
}
