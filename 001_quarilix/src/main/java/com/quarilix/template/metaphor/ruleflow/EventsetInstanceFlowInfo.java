/*
 * Instance-side counterpart that holds eventset content with its parent flow info. It exposes that
 * one object both as eventset content and, through FlowItemSource, as flow-item content.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowEventsetContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;

public class EventsetInstanceFlowInfo extends NdFlowEventsetInstanceInfo implements FlowItemSource
{
	private NdPromFlowEventsetContent eventsetContent;

	EventsetInstanceFlowInfo (NdPromFlowEventsetContent eventset, NdFlowInfo parentFlow)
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
