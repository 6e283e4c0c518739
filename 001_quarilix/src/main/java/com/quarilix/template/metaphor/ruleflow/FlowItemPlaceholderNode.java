/*
 * Node standing for a flow-item placeholder rather than real flow content. FlowImpl sets its
 * parent flow when creating or inserting it and clears it on removal.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContentPlaceholder;

public class FlowItemPlaceholderNode implements NdMetaphorFlowNode
{
	private NdPromFlowFlowItemContentPlaceholder placeholder;
	private NdMetaphorFlow parentFlow;

	public FlowItemPlaceholderNode (NdPromFlowFlowItemContentPlaceholder placeholder)
	{
		this.placeholder = placeholder;
	}

	public NdPromFlowFlowItemContentPlaceholder getPlaceholder ()
	{
		return placeholder;
	}

	public NdMetaphorFlow getParentFlow ()
	{
		return parentFlow;
	}

	/**
	 * Package-private, so only classes in this package, such as FlowImpl, change the parent link.
	 */
	void setParentFlow (NdMetaphorFlow parentFlow)
	{
		this.parentFlow = parentFlow;
	}
}
