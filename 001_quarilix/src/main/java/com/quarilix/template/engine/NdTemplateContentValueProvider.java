package com.quarilix.template.engine;

/**
* Represents a template value provider that generates content.
*/
public interface NdTemplateContentValueProvider extends NdTemplateValueProvider {
	/**
	 * Return the content value for the given provider context.
	 */
	String getContentValue(NdProviderContext context)
		throws NdTemplateException;
}
