package com.quarilix.template.engine;

/**
 * This exception indicates that the provider found no match for
 * an argument.
 */
public class NdUnsupportedProviderArgException extends NdTemplateException {
	/**
	 * This form carries neither a message nor a cause; the others pass theirs to
	 * NdTemplateException.
	 */
	public NdUnsupportedProviderArgException() {
	}

	public NdUnsupportedProviderArgException(Throwable e) {
		super(e);
	}

	public NdUnsupportedProviderArgException(Throwable e, String message) {
		super(e, message);
	}

	public NdUnsupportedProviderArgException(String message) {
		super(message);
	}
}
