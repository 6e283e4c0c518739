/*
 * SRL entity node that is also a statements container, for the else branch.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlRuleActionElse
	extends
		NdPromSrlEntityNode,NdPromSrlStatementsContainer {


	
}
