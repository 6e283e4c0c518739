package com.quarilix.template.engine;

/**
* This exception is raised when no value is available for a template argument
* among the given provider values.
*/
public class NdNoAvailableArgumentValuesException extends NdTemplateException
{
	private NdStructuredTemplateArgument argument;
	private NdProviderStaticArg[] values;

	NdNoAvailableArgumentValuesException(NdStructuredTemplateArgument argument,
										  NdProviderStaticArg[] values)
	{
		this.argument = argument;
		// Takes a copy so later changes to the caller's array are not seen. A null array throws
		// NullPointerException. getValues returns this internal copy itself.
		this.values = new NdProviderStaticArg[values.length];
		System.arraycopy(values, 0, this.values, 0, values.length);
	}

	public NdStructuredTemplateArgument getArgument()
	{
		return argument;
	}

	public NdProviderStaticArg[] getValues()
	{
		return values;
	}

	public String getMessage ()
	{
		// Built on every call from the argument name and its containing template.
		return NdStrings.format2 ("UnavailableValueForTmplArg", argument.getNameForErrorMessage(),
								TemplateLocationNames.describeTemplate (argument.getContainingTemplate()));
	}

}
