package com.quarilix.template.engine;

/**
 * List element that provides access to the template content element that it was made from.
 */
class AnnotatedList extends NdList implements AnnotatedElement {
	
	private NdContentElement originalElement;

	/**
	 * Constructor
	 */
	AnnotatedList(NdList element) {
		super(element, true);
		// Keeps the source's own original reference rather than the source, so copies made from
		// copies share one original.
		originalElement = element.getOriginalContentElement();
	}

	/*
	 * @see com.quarilix.template.engine.AnnotatedElement#getOriginalContentElement()
	 */
	@Override
	public NdContentElement getOriginalContentElement() {
		return originalElement;
	}

	/*
	 * @see com.quarilix.template.engine.AnnotatedElement#isAnnotatedNode()
	 */
	@Override
	public boolean isAnnotatedNode() {
		return true;
	}

}
