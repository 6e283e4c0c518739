package com.quarilix.template.repository.objects.rules;

/**
 * SRL not expression.
 */
public interface NdPromSrlNot extends NdPromSrlUnaryExpression {
}
