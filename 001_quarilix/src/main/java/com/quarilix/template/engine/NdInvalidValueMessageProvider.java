package com.quarilix.template.engine;

/**
* Interface which can be implemented by classes wanting to provide a message for
* an invalid value against a parameter.
*/

public interface NdInvalidValueMessageProvider extends NdTemplateValueProvider
{
	/**
	* Return a message describing why the given value is not valid.
	*
	* @param ctxt the provider context
	* @param value the value which was found to be invalid
	*
	* @return the description text for the invalid value.
	*/
	public String  getInvalidValueMessage (NdProviderContext ctxt, String value);
}
