/*
 * SRL entity node grouping a rule's condition with its then and else actions.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlRuleBody
	extends
		NdPromSrlEntityNode {

	public NdPromSrlRuleActionElse getSrlRuleActionElse();
	public NdPromSrlRuleActionThen getSrlRuleActionThen();
    public NdPromSrlRuleCondition getSrlRuleCondition();

}
