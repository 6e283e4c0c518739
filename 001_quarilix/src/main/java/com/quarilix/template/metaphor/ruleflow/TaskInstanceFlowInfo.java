/*
 * Instance-side counterpart that holds task content with its parent flow info. It exposes that one
 * object both as task content and, through FlowItemSource, as flow-item content.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTaskContent;

public class TaskInstanceFlowInfo extends NdFlowTaskInstanceInfo implements FlowItemSource
{
	private NdPromFlowTaskContent taskContent;

	TaskInstanceFlowInfo (NdPromFlowTaskContent taskContent, NdFlowInfo parentFlow)
	{
		super (parentFlow);
		this.taskContent = taskContent;
	}

	public NdPromFlowTaskContent getTaskContent ()
	{
		return taskContent;
	}

	/**
	 * Same reference as getTaskContent, widened to the flow-item type.
	 */
	public NdPromFlowFlowItemContent getFlowItemContent ()
	{
		return taskContent;
	}
}
