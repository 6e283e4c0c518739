/*
 * Exception reporting that an argument was not supplied to a provider template. It stores the
 * argument name, the provider template and provider name, and an optional parameter, from which
 * getMessage builds its text.
 */
package com.quarilix.template.engine;

public class NdMissingArgumentException extends NdTemplateException
{
	private String argumentName;
	private NdValuedTemplate providerTemplate;
	private String providerName;
	private NdAbstractParameter parameter;

	public NdMissingArgumentException (
		String argumentName,
		NdValuedTemplate providerTemplate,
		String providerName, NdAbstractParameter parameter)
	{
		this.argumentName = argumentName;
		this.providerTemplate = providerTemplate;
		this.providerName = providerName;
		this.parameter = parameter;
	}

	public String getArgumentName ()
	{
		return argumentName;
	}

	public NdValuedTemplate getProviderTemplate ()
	{
		return providerTemplate;
	}

	public String getProviderName ()
	{
		return providerName;
	}

	public NdAbstractParameter getParameter ()
	{
		return parameter;
	}

	/**
	 * Package-private, so the parameter can be attached after construction, which switches
	 * getMessage to the longer format.
	 */
	void setParameter (NdAbstractParameter parameter)
	{
		this.parameter = parameter;
	}

	/**
	 * When the parameter has a name, the five-value "MissingArgument" string is used, and
	 * templateName may still be null. Otherwise "MissingArgument2" names only the argument, the
	 * provider and the provider template.
	 */
	public String getMessage ()
	{
		NdLocalName parameterName;
		NdLocalName templateName;
		NdTemplate template;

		parameterName = parameter != null ? parameter.getName () : null;
		template = (parameter != null) ? parameter.getContainingTemplate () : null;
		templateName = (template != null) ? template.getInternalName () : null;

		if (parameterName != null) {
			return NdStrings.formatArray ("MissingArgument", new Object [] {
				argumentName, providerName, providerTemplate.getInternalName (),
				parameterName, templateName});
		} else {
			return NdStrings.formatThree ("MissingArgument2",
				argumentName, providerName, providerTemplate.getInternalName ());
		}
	}
}
