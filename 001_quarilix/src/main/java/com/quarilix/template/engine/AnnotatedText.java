package com.quarilix.template.engine;

/**
 * Text element that holds a reference to its template content element.
 */
class AnnotatedText extends NdText implements AnnotatedElement {
	
	private NdContentElement originalElement;
	
	/**
	 * Generate from prototype element.
	 */
	AnnotatedText (NdText prototype) {
		super(prototype);
		originalElement = prototype.getOriginalContentElement();
	}
	
	/**
	 * Construct with string.
	 */
	AnnotatedText(String text, DynamicContent orig) {
		super(text);
		// A null source leaves the original reference null.
		if (orig != null) {
			// The source must also be an NdContentElement, or this cast throws ClassCastException.
			originalElement = ((NdContentElement)orig).getOriginalContentElement();
		}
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
