package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;

/**
 *  A service provider interface for providers whose values can be compared.
 */

public interface ComparableValueProvider {

	/** Compare two values for the types that is resolved.
	 **/
	public int compareValues(String s1, String s2, NdProviderContext context)
		throws NdTemplateException;

	/**
	 * Returns the data type name for scalar template values in the given context.
	 */
	public String getScalarTemplateValueDataTypeName(NdProviderContext context);

}
