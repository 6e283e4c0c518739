/*
 * Read-only view of an instantiation-assignment statement: the assignee expression, the generic
 * type and the initializer.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlInstantiationAssignment extends NdPromSrlStatement {
    NdPromSrlExpression getAssigneeSrlExpression();
    NdPromSrlGenericType getSrlGenericType();
    NdPromSrlInitializer getSrlInitializer();
}
