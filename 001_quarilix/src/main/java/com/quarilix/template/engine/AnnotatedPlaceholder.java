package com.quarilix.template.engine;

/**
 * Element that represents an annotated place holder.
 */
class AnnotatedPlaceholder extends NdPlaceholder implements AnnotatedElement {

	private NdContentElement originalElement;

	/**
	 * Constructor.
	 */
	AnnotatedPlaceholder(NdPlaceholder element) {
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
