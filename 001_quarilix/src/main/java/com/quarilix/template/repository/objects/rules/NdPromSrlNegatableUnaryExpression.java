/*
 * Adds a boolean negation flag to a unary expression.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlNegatableUnaryExpression extends NdPromSrlUnaryExpression {
    boolean getNegated();
}
