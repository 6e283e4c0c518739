package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.rules.NdPromSrlStatementsContainer;

/**
 *  Interface that defines NdPromFlowAbort entity node.
 */

public interface NdPromFlowAbort
extends NdPromFlowEntityNode, NdPromSrlStatementsContainer
{

}
