/*
 * Holds eventset content together with its parent flow info. It returns that same object typed
 * either as eventset content or, through FlowItemSource, as generic flow-item content.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowEventsetContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;

public class EventsetFlowInfo extends NdFlowEventsetInfo implements FlowItemSource
{
	private NdPromFlowEventsetContent eventsetContent;

	EventsetFlowInfo (NdPromFlowEventsetContent eventset, NdFlowInfo parentFlow)
	{
		super (parentFlow);
		this.eventsetContent = eventset;
	}

	public NdPromFlowEventsetContent getEventsetContent ()
	{
		return eventsetContent;
	}

	/**
	 * Same reference as getEventsetContent, widened to the flow-item type.
	 */
	public NdPromFlowFlowItemContent getFlowItemContent ()
	{
		return eventsetContent;
	}
}
