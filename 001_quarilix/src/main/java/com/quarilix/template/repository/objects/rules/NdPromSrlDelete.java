/*
 * Read-only view of a delete statement, giving access to its single expression.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlDelete extends NdPromSrlStatement {

  NdPromSrlExpression getSrlExpression();
}
