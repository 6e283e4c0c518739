/*
 * Reports that a dynamic value provider supplied no value for an argument. It reuses the parent's
 * stored fields but swaps in its own message keys. getMessage builds the text once through
 * createMessage and caches it in exceptionMessage.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;

/**
* This exception is thrown when a dynamic value-provider does not provide a value
* for a template argument.
*
* @see com.quarilix.template.engine.NdMissingArgumentException
*/
public class NdMissingDynamicArgumentException extends NdMissingArgumentException
{
	public NdMissingDynamicArgumentException(String argName, NdValuedTemplate provider, String argValue, NdAbstractParameter parameter)
	{
		// argValue fills the parent's provider-name slot, so getProviderName returns it and the
		// message shows it in the provider position.
		super (argName, provider, argValue, parameter);
	}


	public NdMissingDynamicArgumentException(String argName, NdValuedTemplate provider, String argValue, NdAbstractParameter parameter, NdTemplateException excp)
	{
		super (argName, provider, argValue, parameter, excp);
	}

	public String getMessage ()
	{
		// Once cached, the message is not rebuilt, so a later setParameter call does not change
		// text that was already produced.
		if (exceptionMessage == null) {
			exceptionMessage = createMessage ();
		}
		return exceptionMessage;
	}


	public String createMessage ()
	{
		NdAbstractParameter param = getParameter ();
		NdParameterReference ref = (param != null ? param.getReference () : null);
		NdStructuredTemplate container = (param != null ? param.getContainingTemplate () : null);
		String   locationDesc = (container != null ? TemplateLocationNames.describeTemplate (container) : null);
		NdValuedTemplate provider = getProviderTemplate ();

		// A non-null ref implies param is non-null, so param.getNameForErrorMessage is reached
		// only when a parameter exists; locationDesc can still be null when the parameter has no
		// containing template. Without a reference, the three-value MissingDynamicArgument2 form
		// is used instead.
		return (ref != null
			   ? NdStrings.formatArray ("MissingDynamicArgument",  new Object[] {
									getArgumentName(),
									getProviderName(),
									TemplateLocationNames.describeTemplate (provider),
									param.getNameForErrorMessage (),
									locationDesc
								})
			   : NdStrings.format3 ("MissingDynamicArgument2", getArgumentName(), getProviderName(), TemplateLocationNames.describeTemplate (provider)));
	}
}
