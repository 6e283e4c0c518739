package com.quarilix.template.engine;

/**
 * Interface implemented by all elements that hold a reference to their original
 * content element.
 */
public interface AnnotatedElement extends NdContentElement {
	
	/**
	 * Get a clone of this element.
	 */
	public Object clone();

}
