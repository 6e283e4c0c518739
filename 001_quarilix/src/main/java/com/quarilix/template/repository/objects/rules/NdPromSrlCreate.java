/*
 * Read-only view of a creation statement, giving its generic type and its initializer.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlCreate extends NdPromSrlStatement {

  NdPromSrlGenericType getSrlGenericType();

  NdPromSrlInitializer getSrlInitializer();
}
