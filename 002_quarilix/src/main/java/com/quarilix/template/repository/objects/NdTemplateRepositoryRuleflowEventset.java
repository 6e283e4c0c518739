package com.quarilix.template.repository.objects;

/**
 * Interface for a ruleflow event set.
 */

public interface NdTemplateRepositoryRuleflowEventset
	extends
		NdTemplateRepositoryRuleflowFlowItem {

	/**
	 * An event set is a flow item that holds an array of events.
	 */
	NdTemplateRepositoryRuleflowEvent[] getEvents();

	void setEvents(NdTemplateRepositoryRuleflowEvent events[]);
}
