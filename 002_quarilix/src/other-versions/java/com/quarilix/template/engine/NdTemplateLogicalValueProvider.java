package com.quarilix.template.engine;

/**
 * The logical value providers are used so that providers that
 * support logical data types can have both a string and a display
 * value.
 */
public interface NdTemplateLogicalValueProvider 
{
	/**
	 * The value of the receiver as of the invocation
	 */
	String getInstantiationValue(NdProviderContext ctx)
		throws NdTemplateException;

	/**
	 * This will return the display value.
	 */
	Object getDisplayValue(NdProviderContext ctx)
		throws NdTemplateException;

}
