/*
 * Pairs an assignee with an SRL expression; ruleflow events and loops hold arrays of these
 * assignments.
 */
package com.quarilix.template.repository.objects;

/**
 * Interface for a ruleflow assignment.
 */

public interface NdTemplateRepositoryRuleflowAssignment {

	String getAssignee();

	NdTemplateRepositorySrlExpr getSrlExpr();

	void setAssignee(String assignee);

	void setSrlExpr(NdTemplateRepositorySrlExpr srlExpr);
}
