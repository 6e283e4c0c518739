/*
 * Ruleset variable: a typed, named property that is also a rule element, plus a display name.
 */
package com.quarilix.template.repository.objects.smartforms;

public interface NdPromSmartFormsRulesetVariable extends NdPromSmartFormsProperty,
NdPromSmartFormsRuleElement
{
	String getDisplayName();

	void setDisplayName(String displayName);
	
	Object clone();

}
