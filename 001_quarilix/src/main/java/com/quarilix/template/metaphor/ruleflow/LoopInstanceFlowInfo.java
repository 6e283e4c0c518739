/*
 * Instance-side counterpart that holds loop content with its parent flow info. It exposes that one
 * object both as loop content and, through FlowItemSource, as flow-item content.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoopContent;

public class LoopInstanceFlowInfo extends NdFlowLoopInstanceInfo implements FlowItemSource
{
	private NdPromFlowLoopContent loopContent;

	LoopInstanceFlowInfo (NdPromFlowLoopContent loop, NdFlowInfo parentFlow)
	{
		super (parentFlow);
		this.loopContent = loop;
	}

	public NdPromFlowLoopContent getLoopContent ()
	{
		return loopContent;
	}

	/**
	 * Same reference as getLoopContent, widened to the flow-item type.
	 */
	public NdPromFlowFlowItemContent getFlowItemContent ()
	{
		return loopContent;
	}
}
