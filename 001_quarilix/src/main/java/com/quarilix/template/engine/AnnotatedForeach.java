package com.quarilix.template.engine;

/**
 * Foreach element that can provide the template content that it was made from.
 */
class AnnotatedForeach extends NdForeach implements AnnotatedElement {
	
	private NdContentElement originalElement;

	/**
	 * Constructor
	 */
	AnnotatedForeach(NdForeach element) {
		super(element, true);
		// Keeps the source's own original reference rather than the source, so copies made from
		// copies share one original.
		originalElement = element.getOriginalContentElement();
	}

	/*
	 * @see com.quarilix.template.engine.AnnotatedElement#getOriginalContentElement()
	 */
	public NdContentElement getOriginalContentElement() {
		return originalElement;
	}

	/*
	 * @see com.quarilix.template.engine.AnnotatedElement#isAnnotatedNode()
	 */
	public boolean isAnnotatedNode() {
		return true;
	}

}
