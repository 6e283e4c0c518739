/*
 * Contract for one smart-forms rule: a named, commented entity with a condition, an ordered list
 * of actions, an error, a lookup id, a rule type, an event and a value. Its effective dates are
 * held both as strings and as Date values. Conditions, actions and errors are made through the
 * create methods and then set or added, and insertAction places an action at a given index in the
 * list.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;

import java.util.Date;
import java.util.List;

public interface NdPromSmartFormsRule extends NdPromSmartFormsRuleElement, NdPromEntity,
		NdPromNamed
{
	String getName();

	void setName(String name);

	String getComment();

	void setComment(String comment);

	String getEffectiveFromDate();

	void setEffectiveFromDate(String effectiveFromDate);
	
	NdPromSmartFormsCondition createCondition();

	NdPromSmartFormsAction createAction();
	
	void removeActions();

	String getEffectiveToDate();

	void setEffectiveToDate(String effectiveToDate);
	
	NdPromSmartFormsCondition getCondtion();
	
	void setCondtion(NdPromSmartFormsCondition condition);

	List getActions();

	void addAction(NdPromSmartFormsAction action);

	void insertAction(NdPromSmartFormsAction action, int index);

	NdPromSmartFormsError createError();

	NdPromSmartFormsError getError();

	void setError(NdPromSmartFormsError error);

	String getRuleLookUpId();

	void setRuleLookUpId(String ruleLookUpId);

	String getRuleType();

	void setRuleType(String ruleType);

	String getEvent();

	void setEvent(String event);

	String getMyValue();

	void setMyValue(String myValue);

	boolean isInvalidRule();

	void setInvalidRule(boolean isInvalidRule);

	Object clone();

	boolean getDatesSetFlag();

	Date getEffectiveDateFrom();

	Date getEffectiveDateTo();
	
	boolean hasEmptyContent();

}
