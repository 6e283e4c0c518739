/*
 * Presents a decision's repository content as a metaphor decision node whose branch wrappers are
 * built on demand. getDecisionBranches reads the current branch contents and passes each one to
 * findOrCreateBranch. That method reuses the wrapper from the previous call when it wraps the very
 * same content object; otherwise it builds a new RuleflowDecisionBranch or
 * DecisionBranchPlaceholder linked back to this node. The cached array is then replaced, so
 * wrappers for removed contents drop out.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContentPlaceholder;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowGenericDecisionBranchContent;

public class DecisionNode extends RuleflowFlowEntity implements NdMetaphorFlowDecision
{
	/**
	 * Starts empty, so the first getDecisionBranches call finds nothing to reuse and creates a
	 * wrapper for every branch.
	 */
	private NdMetaphorFlowGenericDecisionBranch[] decisionBranches = new NdMetaphorFlowGenericDecisionBranch[0];
	
	public DecisionNode (NdPromFlowDecisionContent decisionContent)
	{
		super (decisionContent);
	}

	public NdMetaphorFlowGenericDecisionBranch[] getDecisionBranches ()
	{
		NdPromFlowGenericDecisionBranchContent[] content = getDecisionContent ().getFlowGenericDecisionBranchContents ();
		NdMetaphorFlowGenericDecisionBranch[] newDecisionBranches = 
			new NdMetaphorFlowGenericDecisionBranch[content.length];
		for (int i = 0; i < content.length; i++)
		{
			// The lookup still searches the previous array, because the field is only replaced
			// after this loop. For example, contents [a, b] followed by [b, c] reuse b's wrapper
			// and create a new one for c.
			newDecisionBranches [i] = findOrCreateBranch (content [i]);
		}
		decisionBranches = newDecisionBranches;
		return newDecisionBranches;
	}
	
	/*
	 * decisionBranches must be set to the current value before calling this
	 */
	private NdMetaphorFlowGenericDecisionBranch findOrCreateBranch 
		(NdPromFlowGenericDecisionBranchContent content)
	{
		// try to find existing
		for (int i = 0; i < decisionBranches.length; i++)
		{
			// Matching is by reference identity on the content object, not equals, so an equal but
			// distinct content object gets a fresh wrapper.
			if (decisionBranches [i] instanceof RuleflowDecisionBranch)
			{
				if (((RuleflowDecisionBranch) decisionBranches [i]).getBranchContent () == content)
				{
					return decisionBranches [i];
				}
			}
			else if (decisionBranches [i] instanceof DecisionBranchPlaceholder)
			{
				if (((DecisionBranchPlaceholder) decisionBranches [i]).getBranchContent () == content)
				{
					return decisionBranches [i];
				}
			}
		}
		NdMetaphorFlowGenericDecisionBranch branch;
		// no branch found - create new one
		if (content instanceof NdPromFlowDecisionBranchContent)
		{
			branch = new RuleflowDecisionBranch ((NdPromFlowDecisionBranchContent) content);
			((RuleflowDecisionBranch) branch).setContainingDecision (this);
		}
		else
		{
			// Any content that is not NdPromFlowDecisionBranchContent is cast as a placeholder,
			// and the cast throws ClassCastException for any other subtype.
			branch = new DecisionBranchPlaceholder ((NdPromFlowDecisionBranchContentPlaceholder) content);
			((DecisionBranchPlaceholder) branch).setContainingFlowDecision (this);
		}
		return branch;
	}

	public NdPromFlowDecisionContent getDecisionContent ()
	{
		return (NdPromFlowDecisionContent) getContent ();
	}
}
