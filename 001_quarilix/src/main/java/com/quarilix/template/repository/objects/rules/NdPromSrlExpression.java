/*
 * Base of all SRL expressions: a visitable node that reports an int expression type.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlExpression extends NdPromSrlEntityNode,
    NdPromSrlExpressionTypeConstants {

  public int getExpressionType();
}
