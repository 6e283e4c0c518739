/*
 * Wraps placeholder branch content as a decision branch. The containing decision is not known at
 * construction and stays null until setContainingFlowDecision is called, which DecisionNode does
 * right after creating the placeholder.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContentPlaceholder;

public class DecisionBranchPlaceholder implements NdMetaphorFlowGenericDecisionBranch
{
	private NdPromFlowDecisionBranchContentPlaceholder branchContent;
	private NdMetaphorFlowDecision containingFlowDecision;

	public DecisionBranchPlaceholder (NdPromFlowDecisionBranchContentPlaceholder branchContent)
	{
		this.branchContent = branchContent;
	}

	public NdPromFlowDecisionBranchContentPlaceholder getBranchContent ()
	{
		return branchContent;
	}

	public NdMetaphorFlowDecision getContainingFlowDecision ()
	{
		return containingFlowDecision;
	}

	/**
	 * Package-private, so only classes in this package, such as DecisionNode when it creates the
	 * branch, can set this back-reference.
	 */
	void setContainingFlowDecision (NdMetaphorFlowDecision containingFlowDecision)
	{
		this.containingFlowDecision = containingFlowDecision;
	}
}
