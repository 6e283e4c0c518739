package com.quarilix.template.engine;

/**
* This exception is raised when creating an instantiation element and the
* provider for the parameter has returned nothing.
*/
public abstract class NdMissingValueException extends NdTemplateException
{
	/**
	 * Transient, so after serialization getParameter and createMessage throw NullPointerException.
	 */
	private transient NdInstantiationElement element;

	public NdMissingValueException (NdInstantiationElement elmt, Exception excp)
	{
		super (excp);
		element = elmt;
	}


	/**
	* Return the element whose value couldn't be assigned.
	*/
	public NdInstantiationElement getElement ()
	{
		return element;
	}


	/**
	* Return the parameter for whom a value can't be found.  If the element references a
	* template, this is the parameter referenced by the element's parent.
	*/
	public NdTemplateParameter getParameter ()
	{
		// For an element that references a template, the parameter is taken from the element's
		// parent.
		return (element.referencesTemplate ()
			   ? (NdTemplateParameter)element.getParent ().getReferencedElement ()
			   : (NdTemplateParameter)element.getReferencedElement ());
	}


	public String getMessage ()
	{
		if (exceptionMessage == null) {
			exceptionMessage = createMessage ();
		}
		return exceptionMessage;
	}


	/**
	 * Subclasses supply the resource key that picks the message text.
	 */
	abstract String  getMessageKey ();


	/**
	 * The key is formatted with the element's display path, the parameter name and the containing
	 * template. A non-null message from the superclass is appended after a newline.
	 */
	public String createMessage ()
	{
		NdTemplateParameter param = getParameter ();
		NdStructuredTemplate tmpl = param.getContainingTemplate ();
		String   msg = NdStrings.format3 (getMessageKey (), element.getDisplayPath (), param.getNameForErrorMessage (), TemplateLocationNames.describeTemplate (tmpl));
		String   superMsg = super.getMessage ();
		if (superMsg != null) {
			String   temp = msg + "\n";
			msg = temp + superMsg;
		}
		return msg;
	}
}
