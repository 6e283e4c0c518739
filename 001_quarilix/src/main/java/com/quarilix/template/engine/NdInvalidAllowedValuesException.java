/*
 * Checked template exception reporting that the allowed values of a valued template could not be
 * produced. It holds copies of the values and of the collected errors. Its message is a localized
 * header naming the template, followed by each error's message after a blank line; it is built on
 * first request and then cached.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdCompoundException;

import java.util.Vector;

public class NdInvalidAllowedValuesException extends NdTemplateException implements NdCompoundException
{
	private transient NdValuedTemplate template;
	private Exception errors[];
	private Object allowedValues[];

	public NdInvalidAllowedValuesException(Object allowedValues[], Vector errors, NdValuedTemplate template)
	{
		// The copy is a String array, so each allowed value must be a String, or arraycopy throws
		// ArrayStoreException.
		this.allowedValues = new String[allowedValues.length];
		System.arraycopy(allowedValues, 0, this.allowedValues, 0, allowedValues.length);
		this.errors = new Exception[errors.size()];
		errors.copyInto(this.errors);
		this.template = template;
	}

	public Exception[] getErrors()
	{
		return getExceptions();
	}

	public Object[] getAllowedValues()
	{
		return allowedValues;
	}

	public String getMessage()
	{
		if(exceptionMessage == null)
			exceptionMessage = createMessage();
		return exceptionMessage;
	}

	public String createMessage()
	{
		// With no errors the message is the header alone.
		StringBuffer buffer = new StringBuffer(NdStrings.format1("ErrorGettingAllowedValues", TemplateLocationNames.describeTemplate(template)));
		int numErrors = errors.length;
		if(numErrors > 0)
		{
			for(int i = 0; i < numErrors; i++)
			{
				String message = errors[i].getMessage();
				buffer.append("\n\n");
				buffer.append(message);
			}

		}
		return buffer.toString();
	}

	public Exception[] getExceptions()
	{
		return errors;
	}

	public String getFullMessage()
	{
		return getMessage();
	}
}
