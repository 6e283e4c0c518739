package com.quarilix.template.engine;

/**
 * An XmlElement which was constructed by annotating another element.
 */
public class NdAnnotatedXmlElement extends NdXmlElement implements AnnotatedElement {

	/**
	 * The content element that was being annotated.
	 */
	private NdContentElement originalContentElement;

	public NdAnnotatedXmlElement(NdXmlElement e) {
		super(e, true);
		// This takes e's own original rather than e itself, so annotating an annotated element
		// keeps pointing at the first original.
		this.originalContentElement = e.getOriginalContentElement();
	}

	/**
	 * Return the content element that was being annotated when this element was
	 * created.
	 */
	public NdContentElement getOriginalContentElement() {
		return originalContentElement;
	}

	/**
	 * Always true: this element is an annotated node.
	 */
	public boolean isAnnotatedNode() {
		return true;
	}
}
