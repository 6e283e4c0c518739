/*
 * Rule element that names an advisor class and an external property, each with a getter and
 * setter.
 */
package com.quarilix.template.repository.objects.smartforms;

public interface NdPromSmartFormsRulesetDocumentType extends NdPromSmartFormsRuleElement
{
	String getAdvisorClassName();

	void setAdvisorClassName(String advisorClassName);

	String getExternalPropertyName();

	void setExternalPropertyName(String externalPropertyName);
	
	Object clone();

}
