package com.quarilix.template.repository.objects.smartforms;

/**
 * Ordered set of event rules. insertEventRule places a rule at the given position, and
 * addEventRule places it at the end.
 */
public interface EventRuleHolder {
	/**
	 * Gets event rule contents
	 * @return Instances of <code>NdPromSmartFormsEventRuleContent</code>
	 */
	public NdPromSmartFormsEventRuleContent[] getEventRules();
	
	/**
	 * Adds event rule
	 * @param eventRuleContent not null
	 */
	public void addEventRule( NdPromSmartFormsEventRuleContent eventRuleContent );

	/**
	 * Inserts event rule at specified index
	 * @param eventRuleContent not null
	 * @param atIndex index to set the item
	 */
	public void insertEventRule( NdPromSmartFormsEventRuleContent eventRuleContent, int atIndex );

	/**
	 * Removes event rule from collection
	 * @param eventRuleContent rule to remove
	 */
	public void removeEventRule( NdPromSmartFormsEventRuleContent eventRuleContent );	
}
