package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.rules.NdPromSrlExpressionContainer;

/**
 *  Interface that defines NdPromFlowAssignmentBody entity node.
 */

public interface NdPromFlowAssignmentBody
extends NdPromFlowEntityNode, NdPromSrlExpressionContainer
{

}
