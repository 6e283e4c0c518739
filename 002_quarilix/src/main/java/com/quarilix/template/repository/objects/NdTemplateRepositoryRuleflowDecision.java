/*
 * A branching flow item that holds an array of test expressions and an array of nested flows, each
 * of which is again a list of flow items, so decisions can nest.
 */
package com.quarilix.template.repository.objects;

/**
 * Interface for a SRL ruleflow decision.
 */

public interface NdTemplateRepositoryRuleflowDecision
	extends
		NdTemplateRepositoryRuleflowFlowItem {

	NdTemplateRepositorySrlExpr[] getTestSrlExprs();

	NdTemplateRepositoryRuleflowFlow[] getFlows();

	void setTestSrlExprs(NdTemplateRepositorySrlExpr testSrlExprs[]);

	void setFlows(NdTemplateRepositoryRuleflowFlow flows[]);
}
