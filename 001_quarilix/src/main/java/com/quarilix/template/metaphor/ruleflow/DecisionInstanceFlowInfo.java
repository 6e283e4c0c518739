/*
 * Holds a decision content object together with its parent flow info. It exposes that one object
 * both typed as decision content and, through FlowItemSource, as generic flow-item content.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;

public class DecisionInstanceFlowInfo extends NdFlowDecisionInstanceInfo implements FlowItemSource
{
	private NdPromFlowDecisionContent decisionContent;

	DecisionInstanceFlowInfo (NdPromFlowDecisionContent decision, NdFlowInfo parentFlow)
	{
		super (parentFlow);
		this.decisionContent = decision;
	}

	public NdPromFlowDecisionContent getDecisionContent ()
	{
		return decisionContent;
	}

	/**
	 * Same reference as getDecisionContent, widened to the flow-item type.
	 */
	public NdPromFlowFlowItemContent getFlowItemContent ()
	{
		return decisionContent;
	}
}
