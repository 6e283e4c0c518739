package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdTemplateException;

/**
 *
 * Implementations provide informative text for a named
 * element.
 *
 */
public interface EntityInfoProvider {

	/**
	 * Returns informative text for the definition. Placeholders in it are resolved through
	 * resolver.
	 */
	String getEntityInfo(ResolvedDefinition definition,
	                     PlaceholderResolver resolver)
		throws NdTemplateException;

}
