/*
 * Extracts text from named content while replacing each placeholder with its value from the
 * current ResolvedDefinition.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.engine.NamedContentExtractor;

public class PlaceholderResolver extends NamedContentExtractor
		implements NdUnresolvedContentHandler {

	/**
	 * Must be set through setDefinition before any placeholder is visited.
	 */
	private ResolvedDefinition definition;

	void setDefinition(ResolvedDefinition definition) {
		this.definition = definition;
	}


	public void visit(NdPlaceholder placeholder) throws NdTemplateException {
		if (isCollectingText()) {
 		  appendText(getReplacementText(placeholder));
		}
	}


	/**
	 * Only placeholders are accepted, and a missing replacement yields an empty string; any other
	 * element raises an exception.
	 */
	public String getReplacementText(NdContentElement element)
			throws NdTemplateException {
		if (element.isPlaceholder()) {
			return definition.getReplacement((NdPlaceholder)element);
		}
		throw new NdTemplateException(
				NdStrings.getString("ElementNotPlaceholder"));
	}

}
