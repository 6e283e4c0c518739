/*
 * Marker type for a rule node that is also an expression container.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlUpperLimit extends NdPromSrlEntityNode, NdPromSrlExpressionContainer {
}
