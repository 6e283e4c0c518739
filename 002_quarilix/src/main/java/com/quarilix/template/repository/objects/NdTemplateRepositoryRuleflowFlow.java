package com.quarilix.template.repository.objects;

/**
 * Interface for a SRL event flow.
 */

public interface NdTemplateRepositoryRuleflowFlow {

	/**
	 * A flow is an ordered array of flow items.
	 */
	NdTemplateRepositoryRuleflowFlowItem[] getFlowItems();

	void setFlowItems(NdTemplateRepositoryRuleflowFlowItem flowItems[]);
}
