package com.quarilix.template.engine;

/**
* This exception is raised when creating an instantiation element and the
* template parameter definition has a list of 'acceptable' values but the
* provider for the parameter has returned nothing.
*
* @see com.quarilix.template.engine.NdMissingValueException
*/
public class NdMissingAllowedValuesException extends NdMissingValueException
{
	public NdMissingAllowedValuesException (NdInstantiationElement elmt, Exception ex)
	{
		super (elmt, ex);
	}

	/**
	 * Key that NdMissingValueException.createMessage uses to choose the message text.
	 */
	String getMessageKey ()
	{
		return "MissingAllowedValues";
	}
}
