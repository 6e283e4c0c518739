package com.quarilix.template.engine;

/**
 * Element that represents annotated white space.
 */
class AnnotatedWhitespace extends NdWhitespace implements AnnotatedElement {

	private NdContentElement originalElement;

	/**
	 * Constructor.
	 */
	AnnotatedWhitespace(NdWhitespace element) {
		super(element);
		// Keeps the source's own original reference rather than the source, so copies made from
		// copies share one original.
		originalElement = element.getOriginalContentElement();
	}

	/**
	 * Get the content element that this element was formed from during template rendering.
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
