/*
 * Expression that wraps one operand expression.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlUnaryExpression extends NdPromSrlExpression {
    NdPromSrlExpression getSrlExpression();
}
