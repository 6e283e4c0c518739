/*
 * Wraps a content container so that it keeps a link to the template content element it came from,
 * and joins its children's text into one string. One constructor copies an existing container
 * through the two-argument superclass constructor. The other takes the link from dynamic content
 * and leaves it null when that content is null.
 */
package com.quarilix.template.engine;

/**
 * An NdContentContainer that has an original content reference.
 */
public class AnnotatedContentContainer extends NdContentContainer implements AnnotatedElement {
	
	private NdContentElement originalElement;
	
	/**
	 * Constructor from original element.
	 */
	AnnotatedContentContainer(NdContentContainer original) {
		super(original, true);
		// Takes the original's own recorded link, not the original container itself.
		originalElement = original.getOriginalContentElement();
	}

	/**
	 * Constructor from original element.
	 */
	AnnotatedContentContainer(DynamicContent original) {
		// With null input, originalElement stays null and getOriginalContentElement returns null.
		if (original != null) {
			originalElement = ((NdContentElement)original).getOriginalContentElement();
		}
	}

	/*
	 * @see com.quarilix.template.engine.NdContentElement#getText()
	 */
	public String getText() {
		// An empty container returns "" without building a buffer. Otherwise the children's text
		// is joined in array order with no separator.
		if (getElementCount() > 0) {
			StringBuffer rVal = new StringBuffer();
			NdContentElement[] elements = getElements();
			for (int i = 0; i < elements.length; ++i) {
				rVal.append(elements[i].getText());
			}
			return rVal.toString();
		}
		else {
			return "";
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
