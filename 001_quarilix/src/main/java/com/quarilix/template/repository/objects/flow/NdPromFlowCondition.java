package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.rules.NdPromSrlExpressionContainer;

/**
 *  Interface that defines NdPromFlowCondition entity node.
 */

public interface NdPromFlowCondition
extends NdPromFlowEntityNode, NdPromSrlExpressionContainer
{

}
