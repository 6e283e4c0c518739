/*
 * Ruleset parameter with exactly the variable contract, redeclaring only clone.
 */
package com.quarilix.template.repository.objects.smartforms;

public interface NdPromSmartFormsRulesetParameter  extends NdPromSmartFormsRulesetVariable
{
	Object clone();

}
