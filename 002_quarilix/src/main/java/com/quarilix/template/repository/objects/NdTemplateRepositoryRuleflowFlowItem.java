package com.quarilix.template.repository.objects;

/**
 * Interface for a SRL ruleflow flow item
 */

public interface NdTemplateRepositoryRuleflowFlowItem {

	/**
	 * Decisions, event sets and loops all share this name and comment.
	 */
	String getName();

	String getComment();

	void setName(String name);

	void setComment(String comment);
}
