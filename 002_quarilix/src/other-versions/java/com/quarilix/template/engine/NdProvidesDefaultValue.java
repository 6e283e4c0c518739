package com.quarilix.template.engine;

/**
 * An interface that describes a class that is able to compute a default value for
 * a dynamic provider argument.
 *
 */
public interface NdProvidesDefaultValue {
	/**
	 * Returns a default value for the dynamic provider argument described
	 * by <code>context</code>.
	 */
	public String provideDefaultValue(NdProviderContext context)
		throws NdTemplateException;

	/**
	 * Returns <code>count</code> unique default values for the dynamic provider
	 * argument described by <code>context</code>.
	 */
	public String[] provideUniqueDefaultValues(NdProviderContext context, int count)
		throws NdTemplateException;
}
