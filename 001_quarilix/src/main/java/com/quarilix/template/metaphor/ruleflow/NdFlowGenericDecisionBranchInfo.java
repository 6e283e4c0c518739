/*
 * Package-side type extending NdMetaphorFlowGenericDecisionBranch; it declares no members of its
 * own.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdFlowGenericDecisionBranchInfo extends NdMetaphorFlowGenericDecisionBranch
{
}
