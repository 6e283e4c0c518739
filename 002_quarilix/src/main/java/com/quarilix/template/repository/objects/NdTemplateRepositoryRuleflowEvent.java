/*
 * A named ruleflow event with one condition expression and a list of assignments; ruleflows and
 * event sets each hold arrays of these events.
 */
package com.quarilix.template.repository.objects;

/**
 * Interface for a ruleflow event.
 */

public interface NdTemplateRepositoryRuleflowEvent {

	String getName();

	NdTemplateRepositorySrlExpr getConditionSrlExpr();

	NdTemplateRepositoryRuleflowAssignment[] getAssignments();

	void setName(String name);

	void setConditionSrlExpr(NdTemplateRepositorySrlExpr conditionSrlExpr);

	void setAssignments(
			NdTemplateRepositoryRuleflowAssignment assignments[]);
}
