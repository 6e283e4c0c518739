/*
 * Statement that exposes a single expression to be thrown.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlThrow extends NdPromSrlStatement {
    NdPromSrlExpression getSrlExpression();
}
