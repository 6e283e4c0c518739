package com.quarilix.template.engine;

/**
 * Text element that holds a reference to its template content element.
 */
class DynamicText extends AnnotatedText implements DynamicNode {
	
	private NdInstantiationElement instantiationElement;
	
	/*
	 * Constructor from original element.
	 */
	DynamicText(DynamicContent original, NdInstantiationElement instantiationElement) {
		// Starts with null text.
		this(null, original, instantiationElement);
	}
	
	/**
	 * Construct from source string.
	 */
	DynamicText(String text, DynamicContent original, NdInstantiationElement instantiationElement) {
		// A null source is allowed and leaves the original reference null.
		super(text, original);
		this.instantiationElement = instantiationElement;
	}
	
	/*
	 * @see com.quarilix.template.engine.NdText#hasChildContent()
	 */
	boolean hasChildContent() {
		// Always reports child content, as MarkedText does.
		return true;
	}

	/*
	 * @see com.quarilix.template.engine.AnnotatedElement#isAnnotatedDynamicNode()
	 */
	public boolean isAnnotatedDynamicNode() {
		return true;
	}
		
	/*
	 * @see com.quarilix.template.engine.DynamicNode#getContentElement()
	 */
	public NdContentElement getContentElement() {
		return getOriginalContentElement();
	}
	
	/*
	 * @see com.quarilix.template.engine.DynamicNode#getInstantiationElement()
	 */
	public NdInstantiationElement getInstantiationElement() {
		return instantiationElement;
	}
	
}
