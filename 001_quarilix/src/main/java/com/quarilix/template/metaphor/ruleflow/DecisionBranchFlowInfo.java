/*
 * Pairs a decision-branch repository content object with the info of its parent decision. The
 * parent decision goes to the superclass, and the content is kept for getBranchContent.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContent;

public class DecisionBranchFlowInfo extends NdFlowDecisionBranchInfo
{
	private NdPromFlowDecisionBranchContent branchContent;

	DecisionBranchFlowInfo (NdPromFlowDecisionBranchContent branch, NdFlowDecisionInfo parentDecision)
	{
		super (parentDecision);
		this.branchContent = branch;
	}
	
	public NdPromFlowDecisionBranchContent getBranchContent ()
	{
		return branchContent;
	}
}
