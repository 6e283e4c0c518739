/*
 * A saveable SRL ruleflow made of a name, a comment, declared variables, events, one top-level
 * flow and a set of abort statements. Flows hold flow items, and decisions and loops carry nested
 * flows in turn, so a ruleflow's structure forms a tree below getFlow.
 */
package com.quarilix.template.repository.objects;

/**
 * Interface for a SRL ruleflow.
 */

public interface NdTemplateRepositoryRuleflow
	extends
		NdTemplateRepositoryEntity {

	String getName();

	String getComment();

	NdTemplateRepositoryRuleflowVariable[] getVariables();

	NdTemplateRepositoryRuleflowEvent[] getEvents();

	NdTemplateRepositoryRuleflowFlow getFlow();

	NdTemplateRepositorySrlStmt[] getAbortSrlStmts();

	void setName(String name);

	void setComment(String comment);

	void setVariables(NdTemplateRepositoryRuleflowVariable variables[]);

	void setEvents(NdTemplateRepositoryRuleflowEvent events[]);

	void setFlow(NdTemplateRepositoryRuleflowFlow flow);

	void setAbortStmts(NdTemplateRepositorySrlStmt srlStmts[]);
}
