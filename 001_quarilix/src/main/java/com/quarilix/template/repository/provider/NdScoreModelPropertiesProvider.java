/*
 * Supplies allowed values for score model properties: an empty list when no entity name is set,
 * and otherwise the inherited determination.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Class that provides fields for the score model entity.
 */
public class NdScoreModelPropertiesProvider extends NdPromSrlNamedObjectPropertiesProvider {

	public String[] getAllowedInstantiationValues(NdProviderContext context)
		throws NdTemplateException {

		if (getEntityName() == null) {
			return new String[0];
		}
		return determineAllowedInstantiationValues(context);
	}
}
