/*
 * Read-only view of an every-indexed expression: its inner expression and a type name.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlEveryIndexed extends NdPromSrlExpression {

  public NdPromSrlExpression getSrlExpression();

  public String getEveryTypeName();
}
