package com.quarilix.template.repository.objects.rules;

/**
 * 
 * The action to apply when rule is satisfied.
 *
 */
public interface NdPromSrlRuleActionThen
	extends
		NdPromSrlEntityNode,NdPromSrlStatementsContainer{


	
}
