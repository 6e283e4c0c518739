package com.quarilix.template.engine;

/**
 * An NdNamedContent that has an original content reference.
 */
public class AnnotatedNamedContent extends NdNamedContent implements AnnotatedElement {
	
	private NdContentElement originalElement;
	
	/**
	 * Constructor from original element.
	 */
	public AnnotatedNamedContent(NdNamedContent original) {
		super(original, true);
		// Keeps the source's own original reference rather than the source, so copies made from
		// copies share one original.
		originalElement = original.getOriginalContentElement();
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
