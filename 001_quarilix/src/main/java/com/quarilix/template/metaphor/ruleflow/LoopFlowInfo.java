/*
 * Holds loop content together with its parent flow info. It returns that same object typed either
 * as loop content or, through FlowItemSource, as generic flow-item content.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoopContent;

public class LoopFlowInfo extends NdFlowLoopInfo implements FlowItemSource
{
	private NdPromFlowLoopContent loopContent;

	LoopFlowInfo (NdPromFlowLoopContent loop, NdFlowInfo parentFlow)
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
