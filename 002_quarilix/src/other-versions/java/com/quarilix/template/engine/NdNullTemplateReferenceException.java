/*
 * Exception for a null reference to a template. Its message names the template and, when
 * setReferringParameter was given a non-null value, also the parameter that made the reference.
 */
package com.quarilix.template.engine;

public class NdNullTemplateReferenceException extends NdTemplateException
{
	private NdAbstractParameter referringParameter;
	private NdTemplate template;

	NdNullTemplateReferenceException (NdTemplate template)
	{
		this.template = template;
	}

	void setReferringParameter (NdAbstractParameter referringParameter)
	{
		this.referringParameter = referringParameter;
	}

	public String getMessage ()
	{
		if (referringParameter != null) {
			return NdStrings.formatTwo ("NullTemplateReferenceFromParameter",
				template.getInternalName (), referringParameter.getName ());
		} else {
			return NdStrings.formatOne ("NullTemplateReference",
				template.getInternalName ());
		}
	}
}
