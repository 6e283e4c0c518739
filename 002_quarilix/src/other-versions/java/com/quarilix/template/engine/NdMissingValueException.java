/*
 * Exception raised when a valued instance has no value, carrying the underlying template exception
 * as its cause.
 */
package com.quarilix.template.engine;

public class NdMissingValueException extends NdTemplateException
{
	private NdValuedInstance valuedInstance;

	NdMissingValueException (NdValuedInstance valuedInstance,
		NdTemplateException cause)
	{
		super (cause);
		this.valuedInstance = valuedInstance;
	}

	public NdValuedInstance getValuedInstance ()
	{
		return valuedInstance;
	}

	/**
	 * When the instance references a template, the parameter is the element its parent refers to;
	 * otherwise the instance refers to the parameter itself.
	 */
	public NdTemplateParameter getParameter ()
	{
		if (valuedInstance.referencesTemplate ()) {
			return (NdTemplateParameter)
				valuedInstance.getParent ().getReferencedElement ();
		} else {
			return (NdTemplateParameter)
				valuedInstance.getReferencedElement ();
		}
	}

	public String getMessage ()
	{
		NdTemplateParameter parameter;
		NdTemplate template;
		String message;
		String causeMessage;

		parameter = getParameter ();
		template = parameter.getContainingTemplate ();

		message = NdStrings.formatThree ("MissingValue",
			valuedInstance.getPath (), parameter.getName (),
			template.getInternalName ());

		// The superclass message, when present, is appended on its own line after the formatted
		// one.
		causeMessage = super.getMessage ();
		if (causeMessage != null) {
			message = message + "\n" + causeMessage;
		}

		return message;
	}
}
