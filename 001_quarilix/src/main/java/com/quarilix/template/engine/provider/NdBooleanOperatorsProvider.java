/*
 * Operator provider restricted to two operator codes that accepts "equals-to" as another spelling
 * of "equal-to" before content, display and validation calls reach the parent.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;

public class NdBooleanOperatorsProvider extends NdOperatorsProvider {

	public NdBooleanOperatorsProvider() {
		addOperator(301);
		addOperator(311);
	}

	public String convertToContentValue(NdProviderContext context, String value)
			throws NdTemplateException {
		return super.convertToContentValue(context, normalizeOperator(value));
	}

	public Object convertToDisplayValue(NdProviderContext context, String value)
			throws NdTemplateException {
		return super.convertToDisplayValue(context, normalizeOperator(value));
	}

	/**
	 * A null value is invalid; when the context has validation off, any non-null value is accepted
	 * without a check.
	 */
	public boolean validateInstantiationValue(NdProviderContext context, String value)
			throws NdTemplateException {
		if (value==null)
			return false;
		else if (!context.getValidate())
			return true;
		else
			return super.validateInstantiationValue(context,
					normalizeOperator(value));
	}

	// Maps the spelling "equals-to" to "equal-to".
	private String normalizeOperator(String value) {
		// Any other value, including null, is returned unchanged.
		if (value!=null && value.equals("equals-to"))
			value = "equal-to";
		return value;
	}
}
