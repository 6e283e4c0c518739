/*
 * Statement declaring a named variable with a generic type and an initial value.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlVariableDeclaration extends NdPromSrlStatement {
    String getVariableName();
    NdPromSrlGenericType getSrlGenericType();
    NdPromSrlInitialValue getSrlInitialValue();
}
