/*
 * Content form of an event rule; it adds nothing beyond redeclaring clone.
 */
package com.quarilix.template.repository.objects.smartforms;

public interface NdPromSmartFormsEventRuleContent extends
		NdPromSmartFormsFixedRuleContent {

	public Object clone();

}
