/*
 * Ruleset item and SRL entity giving a rule's priority, execution mode, temporal constraints and
 * body.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlRule	
	extends
		NdPromSrlRulesetItem, NdPromSrlEntity {

    public NdPromSrlPriority getSrlPriority();

	public String getExecutionMode();
	
	public NdPromSrlTemporalConstraints getSrlTemporalConstraints();

    public NdPromSrlRuleBody getSrlRuleBody();


	
}
