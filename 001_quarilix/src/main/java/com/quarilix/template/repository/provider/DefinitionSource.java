/*
 * Supplies a section name and the definitions found in given content.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentContainer;

public interface DefinitionSource {

	String getSectionName();

	ResolvedDefinition[] findDefinitions(NdContentContainer content);

}
