/*
 * Read-only view of a flow input: a flow node that is also an NdPromSrlExpressionContainer.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.rules.NdPromSrlExpressionContainer;

public interface NdPromFlowInput extends NdPromFlowEntityNode, NdPromSrlExpressionContainer {
}
