/*
 * Declares a rule condition made of a list of expressions that it can create and extend, plus a
 * flag marking the default condition.
 */
package com.quarilix.template.repository.objects.smartforms;

import java.util.List;

public interface NdPromSmartFormsCondition extends NdPromSmartFormsRuleElement {
	public List getExpressions();

	public void addExpression(NdPromSmartFormsExpression expr);

	public NdPromSmartFormsExpression createExpression();

	public boolean isDefault();

	public void setDefault(boolean isDefault);

	public Object clone();
}
