/*
 * Holds task content together with its parent flow info. It returns that same object typed either
 * as task content or, through FlowItemSource, as generic flow-item content.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTaskContent;

public class TaskFlowInfo extends NdFlowTaskInfo implements FlowItemSource
{
	private NdPromFlowTaskContent taskContent;

	TaskFlowInfo (NdPromFlowTaskContent task, NdFlowInfo parentFlow)
	{
		super (parentFlow);
		this.taskContent = task;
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
