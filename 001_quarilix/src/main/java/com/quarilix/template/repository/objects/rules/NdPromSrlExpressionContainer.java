/*
 * Gives access to a single contained expression, whatever object holds it.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlExpressionContainer {

  public NdPromSrlExpression getSrlExpression();

}
