package com.quarilix.template.engine;

/**
 * Exception thrown for an invalid instantiation element.
 */
public class TemplateInstantiationException extends NdInstantiationException {
	
	/**
	 * Constructor.
	 */
	public TemplateInstantiationException(String message,
											NdInstantiationElement instantiation) {
		// Message and element are passed through unchanged to NdInstantiationException.
		super(message, instantiation);
	}

}
