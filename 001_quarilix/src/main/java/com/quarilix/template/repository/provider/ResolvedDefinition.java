/*
 * Holds the content elements of one found definition together with the replacement text for its
 * placeholders.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.util.NdHashMap;

public class ResolvedDefinition extends NdContentContainer {

	private NdHashMap replacements;

	ResolvedDefinition(NdContentElement[] elements) {
		addElements(elements);
	}

	ResolvedDefinition(NdContentElement element) {
		this(new NdContentElement[] { element });
	}

	/**
	 * Does nothing, so this container does not become the parent of the elements it holds.
	 */
	protected void setChildrensParent(NdContentElement[] elements) {
	}


	/**
	 * An unknown placeholder gives an empty string; setReplacements must run first.
	 */
	public String getReplacement(NdPlaceholder placeholder) {
		String replacement = (String)replacements.get(placeholder);
		return (replacement != null) ? replacement : "";
	}


	void setReplacements(NdHashMap replacements) {
		this.replacements = replacements;
	}


}
