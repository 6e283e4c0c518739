/*
 * Variant of the missing-argument exception for dynamic arguments. It keeps the parent's data and
 * changes only the message keys.
 */
package com.quarilix.template.engine;

public class NdMissingDynamicArgumentException extends NdMissingArgumentException
{
	public NdMissingDynamicArgumentException (
		String argumentName,
		NdValuedTemplate providerTemplate,
		String providerName,
		NdAbstractParameter parameter)
	{
		super (argumentName, providerTemplate, providerName, parameter);
	}

	/**
	 * Makes the same choice as the parent, reading the private fields through the getters. A
	 * parameter with a name selects "MissingDynamicArgument" with five values; otherwise
	 * "MissingDynamicArgument2" is used with three.
	 */
	public String getMessage ()
	{
		NdLocalName parameterName;
		NdLocalName templateName;
		NdTemplate template;
		NdTemplate providerTemplate;

		NdAbstractParameter parameter;

		parameter = getParameter ();
		parameterName = parameter != null ? parameter.getName () : null;
		template = (parameter != null) ? parameter.getContainingTemplate () : null;
		templateName = (template != null) ? template.getInternalName () : null;
		providerTemplate = getProviderTemplate ();

		if (parameterName != null) {
			return NdStrings.formatArray ("MissingDynamicArgument",
				new Object [] {
					getArgumentName (), getProviderName (),
					providerTemplate.getInternalName (), parameterName,
					templateName});
		} else {
			return NdStrings.formatThree ("MissingDynamicArgument2", 
				getArgumentName (), getProviderName (),
				providerTemplate.getInternalName ());
		}
	}
}
