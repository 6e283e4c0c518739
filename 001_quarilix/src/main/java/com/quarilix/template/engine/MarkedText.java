package com.quarilix.template.engine;

/**
 * Extension of text that indicates that it contains child nodes.
 */
class MarkedText extends NdText {

	/*
	 * Constructor.
	 */
	public MarkedText(String text) {
		super (text);
	}

	/*
	 * @see com.quarilix.template.engine.NdText#hasChildContent()
	 */
	boolean hasChildContent() {
		// Always reports child content, although it holds only text.
		return true;
	}

}
