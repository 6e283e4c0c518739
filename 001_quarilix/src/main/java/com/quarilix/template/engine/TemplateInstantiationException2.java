package com.quarilix.template.engine;

/**
 * Thrown when the instantiation of a template fails.<p>
 *
 *
 */
public class TemplateInstantiationException2 extends NdInstantiationException {


	/**
	 * Constructs an <code>TemplateInstantiationException2</code>
	 * with the specified detail message.
	 * @param s the detail message
	 */
	public TemplateInstantiationException2(String s, NdInstantiationElement elem) {
		// The element is handed to NdInstantiationException together with the message.
		super(s, elem);
	}


}
