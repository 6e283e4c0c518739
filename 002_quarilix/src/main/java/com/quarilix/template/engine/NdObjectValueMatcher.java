package com.quarilix.template.engine;

/**
 * Interface for providing template values and testing values
 * against template argument values.
 */
public interface NdObjectValueMatcher
{
	/**
	 * Tests if the given value matches the given argument.
	 *
	 * @param providerContext the provider context for the matching.
	 * @param value the value, as determined from the argument,
	 *        to test against.
	 * @param argName the name of the argument.
	 * @return true if the values match, as logical equals or by some other
	 *         test, as relavent to the handler.
	 */
	public boolean valuesMatch (
		NdProviderContext providerContext, Object value, String argName)
		throws NdTemplateException;

	/**
	 * Returns the handler's value for the given argument.
	 *
	 * @param context provider context
	 * @param argName the name of the template parameter argument, as
	 *        defined at the <template-ref> element which references
	 *        the provider's template.
	 * @return the value of the argument, to use internally by the provider's
	 *      template, or null if there is not definite value
	 *		and only a range of possible values.
	 */
	public Object getObjectValue (
		NdProviderContext context, String argName)
		throws NdTemplateException;
}
