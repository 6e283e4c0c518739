package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;

/**
* This exception is thrown when a value-provider does not provide a value
* for a template argument.
*/
public class NdMissingArgumentException extends NdTemplateException
{
	/*The name of the argument which has not been provided a value.
	*/
	private String argumentName;
	/*The template of the value-provider.
	*/
	private transient NdValuedTemplate providerTemplate;
	/*The name of the value-provider which does not provide a value.
	*/
	private String providerName;
	/*The parameter for the argument.
	*/
	private transient NdAbstractParameter parameter;

	/**
	 * No cause is recorded with this constructor.
	 */
	public NdMissingArgumentException (String name, NdValuedTemplate provider, String provName, NdAbstractParameter param)
	{
		this.argumentName = name;
		// providerTemplate and parameter are transient, so these getters return null after
		// serialization.
		this.providerTemplate = provider;
		this.providerName = provName;
		this.parameter = param;
	}


	public NdMissingArgumentException (String name, NdValuedTemplate provider, String provName, NdAbstractParameter param, NdTemplateException excp)
	{
		super (excp);
		this.argumentName = name;
		this.providerTemplate = provider;
		this.providerName = provName;
		this.parameter = param;
	}


	/**The name of the argument which has not been provided a value.
	*/
	public String  getArgumentName ()
	{
		return argumentName;
	}


	/**The template of the value-provider.
	*/
	public NdValuedTemplate getProviderTemplate ()
	{
		return providerTemplate;
	}


	/**The name of the value-provider which does not provide a value.
	*/
	public String  getProviderName ()
	{
		return providerName;
	}


	/**The parameter for the argument.
	*/
	public NdAbstractParameter  getParameter ()
	{
		return parameter;
	}


	/**
	 * A message already cached by getMessage is not rebuilt, so a parameter set afterwards does
	 * not appear in it.
	 */
	void setParameter (NdAbstractParameter param)
	{
		this.parameter = param;
	}

	public String getMessage ()
	{
		// Built once and cached in exceptionMessage.
		if (exceptionMessage == null) {
			exceptionMessage = createMessage ();
		}
		return exceptionMessage;
	}


	public String createMessage ()
	{
		// With no parameter, or a parameter without a reference, this falls back to
		// "MissingArgument2", which leaves out the parameter name and location. locationDesc can
		// still be null when a reference exists but there is no containing template.
		NdParameterReference ref = (parameter != null ? parameter.getReference () : null);
		NdStructuredTemplate container = (parameter != null ? parameter.getContainingTemplate () : null);
		String   locationDesc = (container != null ? TemplateLocationNames.describeTemplate (container) : null);
		return (ref != null
			   ? NdStrings.formatArray ("MissingArgument",  new Object[] {
									argumentName,
									providerName,
									TemplateLocationNames.describeTemplate (providerTemplate),
									parameter.getNameForErrorMessage (),
									locationDesc
								})
			   : NdStrings.format3 ("MissingArgument2", argumentName, providerName, TemplateLocationNames.describeTemplate (providerTemplate)));
	}
}
