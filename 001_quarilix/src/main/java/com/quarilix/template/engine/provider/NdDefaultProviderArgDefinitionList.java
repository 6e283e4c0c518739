package com.quarilix.template.engine.provider;

import java.util.ArrayList;
import java.util.List;

/**
 * The default implementation of <code>NdProviderArgDefinitionList</code>. To
 * use it just instantiate it using the empty constructor and add each
 * argument definition one by one calling <code>addArgDefinition</code>.
 */
public class NdDefaultProviderArgDefinitionList implements
		NdProviderArgDefinitionList {
	/**
	 * Kept in insertion order, and getArgDefinitions returns definitions in the order they were
	 * added.
	 */
	private List definitions;

	/**
	 * It is the caller's responsibility to call addArgDefinition to add
	 * argument definitions.
	 */
	public NdDefaultProviderArgDefinitionList() {
		definitions = new ArrayList();
	}

	public NdProviderArgDefinition[] getArgDefinitions() {
		// Presized so toArray returns a typed array. Each call returns a new one.
		NdProviderArgDefinition[] ret = new NdProviderArgDefinition[definitions
				.size()];
		return (NdProviderArgDefinition[]) definitions.toArray(ret);
	}

	/**
	 * Adds one argument definition to this list. If the definition is already
	 * in the list (compared with equals), does nothing, that is we avoid
	 * duplications.
	 * 
	 * @param definition
	 *            the definition to add.
	 */
	public void addArgDefinition(NdProviderArgDefinition definition) {
		/** Don't add same instance! */
		if (!definitions.contains(definition)) {
			// contains compares with equals. NdDefaultProviderArgDefinition defines no equals, so
			// two distinct definitions with the same name are both kept.
			definitions.add(definition);
		}
	}
}
