/*
 * A static factory that hides the concrete NdConfigExtractorImpl behind the
 * ConfigFragmentExtractor type.
 */
package com.quarilix.repository.security;

/**
 * Creates the extractors that cut the signed regions out of a saved repository configuration.
 */
public class NdConfigExtractorFactory {

	/**
	 * Private so the class is used only through its static method.
	 */
	private NdConfigExtractorFactory() {
		super();
	}

	/**
	 * Returns an extractor for the element named nodeName, leaving out its child elements named in
	 * excludedNodes.
	 */
	public static ConfigFragmentExtractor createExtractor(String nodeName, String[] excludedNodes) {
		return new NdConfigExtractorImpl(nodeName, excludedNodes);
	}
}
