package com.quarilix.template.repository.objects.flow;

/**
 * Shared type that lets real decision branches and placeholders sit in one branch list.
 */
public interface NdPromFlowGenericDecisionBranchContent {

    // returns the underlying flow decision
	public NdPromFlowDecisionContent getContainingFlowDecisionContent();
}
