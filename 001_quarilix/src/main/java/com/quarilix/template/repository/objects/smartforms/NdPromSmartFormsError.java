/*
 * Declares a rule error: a message, a display mode and a message code as strings, an element
 * holding internationalized text, a current locale that can be set, and a public clone.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;

import java.util.Locale;

public interface NdPromSmartFormsError extends NdPromSmartFormsRuleElement {
	public String getErrorMessage();

	public void setErrorMessage(String errorMessage);

	public String getErrorDisplayMode();

	public void setErrorDisplayMode(String newDisplayMode);

	public String getErrorMessageCode();

	public void setErrorMessageCode(String newMessageCode);

	public NdInstantiationElement getI18NElement();

	public void setCurrentLocale(Locale newCurrentLocale);

	public Object clone();
}
