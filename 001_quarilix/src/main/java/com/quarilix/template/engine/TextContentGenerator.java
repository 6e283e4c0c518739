/*
 * Turns a content container into its literal text by visiting its tree. Text and whitespace are
 * copied into a shared buffer. Notes, placeholders, static placeholders, if, foreach and list
 * elements are replaced by whatever the unresolved-content handler returns for them. generate sets
 * up the buffer, root and handler before the walk and clears the buffer and root in a finally
 * block, so the visit methods only work during a generate call.
 */
package com.quarilix.template.engine;

/**
 * An NdContentVisitor that generates the 'raw' text that composes a template.
 * Unresolved elements are replaced by the text supplied by the
 * NdUnresolvedContentHandler.
 */
public class TextContentGenerator extends NdDefaultContentVisitor implements
		NdContentGenerator {

	private StringBuffer output;
	private NdContentElement rootContainer;
	private NdUnresolvedContentHandler unresolvedHandler;

	public String generate(NdContentContainer element,
			NdUnresolvedContentHandler unresolvedHandler)
			throws NdTemplateException {
		output = new StringBuffer();
		rootContainer = element;
		if (unresolvedHandler != null)
			this.unresolvedHandler = unresolvedHandler;
		else
			this.unresolvedHandler = NdUnresolvedContentHandler.EXCEPTION;
		try {
			element.accept(this);
			return output.toString();
		} finally {
			output = null;
			rootContainer = null;
		}
	}

	/**
	 * Both formatting queries answer false for every element name.
	 */
	public boolean isElementMixed(String elementName) {
		return false;
	}

	public boolean isElementIndented(String elementName) {
		return false;
	}

	public void visit(NdNamedContent content) throws NdTemplateException {
		// Only the container passed to generate may be named content; any nested named section
		// aborts generation with an exception.
		if (content != rootContainer)
			throw new NdTemplateException(NdStrings.getString("NonTextContent"));
		super.visit(content);
	}

	public void visit(NdWhitespace content) throws NdTemplateException {
		output.append(content.getText());
	}

	public void visit(NdNote content) throws NdTemplateException {
		output.append(unresolvedHandler.getReplacementText(content));
	}

	public void visit(NdText content) throws NdTemplateException {
		output.append(content.getText());
	}

	public void visit(NdPlaceholder content) throws NdTemplateException {
		output.append(unresolvedHandler.getReplacementText(content));
	}

	public void visit(NdIf content) throws NdTemplateException {
		output.append(unresolvedHandler.getReplacementText(content));
	}

	public void visit(NdStaticPlaceholder content) throws NdTemplateException {
		output.append(unresolvedHandler.getReplacementText(content));
	}

	public void visit(NdForeach content) throws NdTemplateException {
		output.append(unresolvedHandler.getReplacementText(content));
	}

	public void visit(NdList content) throws NdTemplateException {
		output.append(unresolvedHandler.getReplacementText(content));
	}
}
