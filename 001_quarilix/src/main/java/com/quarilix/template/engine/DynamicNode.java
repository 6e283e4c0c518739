package com.quarilix.template.engine;

/**
 * Interface implemented by all nodes that contain dynamically generated content.
 */
public interface DynamicNode extends AnnotatedElement {
	
	/**
	 * Get the content element to which this element corresponds.
	 */
	public NdContentElement getContentElement();
	
	/**
	 * Get the instantiation element to which this element corresponds. If there
	 * is no specific instantiation element that this node relates to then null is
	 * returned.
	 */
	public NdInstantiationElement getInstantiationElement();
	
	/**
	 * Get a clone of this element.
	 */
	public Object clone();

}
