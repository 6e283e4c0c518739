package com.quarilix.template.engine;

/**
 * Represents a single whitespace character - newline or tab - as a
 * content element.
 */
public class NdWhitespace extends NdAbstractContentElement {
	/** The single whitespace character in this object. */
	private char whitespace;

	/**
	 * Creates an <code>NdWhitespace</code> with the specified whitespace
	 * character.
	 *
	 * @param c
	 *            Whitespace character for this object.
	 * @exception NdTemplateRuntimeException
	 *                if the character is not a newline or a tab.
	 */
	public NdWhitespace(char c) {
		// Only newline and tab are accepted. Anything else, including a space, is rejected, so
		// getTagName always finds a tag.
		if ((c == '\n') || (c == '\t')) {
			whitespace = c;
		} else {
			throw new NdTemplateRuntimeException(NdStrings.getString("IllegalWhitespaceCharacter")); //$NON-NLS-1$
		}
	}

	/** @private */
	NdWhitespace(NdWhitespace original) {
		// Copy constructor for createNonAnnotatedCopy. It skips the character check because the
		// original already passed it.
		this.whitespace = original.whitespace;
	}

	/**
	 * @return <code>true</code> if this element is whitespace,
	 *         <code>false</code> otherwise.
	 */
	public boolean isWhitespace() {
		return true;
	}

	/**
	 * @return the appropriate xml tag name.
	 */
	public String getTagName() {
		// Newline maps to "br" and tab maps to "tab".
		switch (whitespace) {
			case '\n' :
				return "br"; //$NON-NLS-1$

			case '\t' :
				return "tab"; //$NON-NLS-1$

			default :
				// The constructors admit only newline and tab, so this branch is not reached.
				throw new NdTemplateRuntimeException(NdStrings.getString("IllegalWhitespaceCharacter")); //$NON-NLS-1$
		}
	}

	/**
	 * Retrieves the whitespace character contained in this object.
	 *
	 * @return Whitespace character contained in this object.
	 */
	public char getWhitespace() {
		return whitespace;
	}

	/**
	 * Represents this object as a String.
	 *
	 * @return this object as a String.
	 */
	public String toString() {
		// A one-character string of the stored character, such as "\t" for a tab element.
		return new String(new char[] { getWhitespace()});
	}

	/* @override */
	public String getText() {
		return toString();
	}

	/* @override */
	public Object clone() {
		return super.clone();
	}

	/* @override */
	public AnnotatedElement createAnnotatedCopy() {
		return new AnnotatedWhitespace(this);
	}

	/* @override */
	public NdContentElement createNonAnnotatedCopy() {
		return new NdWhitespace(this);
	}

	/**
	 * Accepts a visitor on this object.
	 *
	 * @param visitor the visitor.
	 * @exception NdTemplateException
	 *                if traversal fails.
	 * @internal
	 * @see NdContentVisitor#visit(NdWhitespace)
	 */
	public void accept(NdContentVisitor visitor) throws NdTemplateException {
		visitor.visit(this);
	}
}
