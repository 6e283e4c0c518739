/*
 * An iterating flow item that declares loop variables, initializer and modifier assignments, a
 * single test expression and one nested flow. Because its body is a full
 * NdTemplateRepositoryRuleflowFlow, a loop can contain decisions, event sets and further loops.
 */
package com.quarilix.template.repository.objects;

/**
 * Interface for a SRL ruleflow iterate flow item.
 */

public interface NdTemplateRepositoryRuleflowLoop
	extends
		NdTemplateRepositoryRuleflowFlowItem {

	NdTemplateRepositoryRuleflowVariable[] getVariables();

	NdTemplateRepositoryRuleflowAssignment[] getInitialzers();

	NdTemplateRepositoryRuleflowAssignment[] getModifiers();

	NdTemplateRepositorySrlExpr getTestSrlExpr();

	NdTemplateRepositoryRuleflowFlow getFlow();

	void setVariables(NdTemplateRepositoryRuleflowVariable variables[]);

	void setInitializers(
			NdTemplateRepositoryRuleflowAssignment initializers[]);

	void setModifiers(NdTemplateRepositoryRuleflowAssignment modifiers[]);

	void setTestSrlExpr(NdTemplateRepositorySrlExpr testSrlExpr);

	void setFlow(NdTemplateRepositoryRuleflowFlow flow);
}
