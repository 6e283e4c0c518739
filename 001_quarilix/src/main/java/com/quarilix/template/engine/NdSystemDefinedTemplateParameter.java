package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
* A template parameter defined by the system, whose strings
* are localized from the engine's own resources.
*/
public class NdSystemDefinedTemplateParameter extends NdTemplateParameter {

	public NdSystemDefinedTemplateParameter(String label, NdRepositoryItemReference parent) {
		super(label, parent);
	}

	/**
	 * Ids resolve through the engine's NdStrings, so each id must exist there.
	 */
	protected String localizeString(String id) {
		return NdStrings.getString(id);
	}
}
