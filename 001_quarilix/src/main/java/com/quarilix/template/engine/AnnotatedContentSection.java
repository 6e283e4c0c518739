package com.quarilix.template.engine;

/**
 * An NdContentSection that has an original content reference.
 */
public class AnnotatedContentSection extends NdContentSection implements AnnotatedElement {
	
	private NdContentElement originalElement;
	
	/*
	 * Constructor from original element.
	 */
	public AnnotatedContentSection(NdContentSection original) {
		// Carries over the source's original reference, not the source itself.
		super(original, true);
		originalElement = original.getOriginalContentElement();
	}

	/**
	 * Constructor for when content is a single element
	 */
	AnnotatedContentSection(String name, NdContentElement element) {
		super(name);
		addElement(element);
		// The element is added first, and its original, not the element, becomes this section's
		// original.
		originalElement = element.getOriginalContentElement();
	}
	
	/**
	 * Constructor for a text section
	 */
	AnnotatedContentSection(String name, NdContentSection text) {
		super(name);
		// The text section itself is recorded as the original and is not added as a child, so this
		// section starts empty.
		originalElement = text;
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
