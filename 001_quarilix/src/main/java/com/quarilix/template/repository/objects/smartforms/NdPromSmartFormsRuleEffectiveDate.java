/*
 * Rule element that holds a from date and a to date as strings, each with a getter and setter.
 */
package com.quarilix.template.repository.objects.smartforms;

public interface NdPromSmartFormsRuleEffectiveDate extends NdPromSmartFormsRuleElement
{
	void setFromDate(String fromDate);
	
	void setToDate(String toDate);
	
	String getFromDate();
	
	String getToDate();
	
	Object clone();

}
