/*
 * Walks a content section as a visitor and renders it as plain text. Each prologue item becomes a
 * "name: value" line, and each element becomes a "resource: name" line followed by its items, with
 * a blank line after every block. Placeholders, containers, foreach and list nodes are replaced by
 * text from the handler passed to generate. The output buffer and inContent are shared fields, so
 * one call of generate renders one section at a time. Each visited node records its start and end
 * offsets in the current buffer.
 */
package com.quarilix.template.engine;

import java.util.Hashtable;

/**
 * Generates resource content that is defined through advisor content.
 */
public class NdAdvisorResourceGenerator implements NdContentGenerator, NdContentVisitor
{
	private StringBuffer output;
	/**
	 * True only while rendering the inside of a name or value tag. There, text and whitespace are
	 * copied to the output and nested named tags are rejected.
	 */
	private boolean inContent;
	private NdUnresolvedContentHandler replacementHandler;

	private final static int TAG_CONTENT = 0;
	private final static int TAG_PROLOGUE = 1;
	private final static int TAG_ITEM = 2;
	private final static int TAG_NAME = 3;
	private final static int TAG_VALUE = 4;
	private final static int TAG_ELEMENT = 5;

	// Maps tag names to codes.

	private static Hashtable tagCodes = new Hashtable(11, 1);

	// Stores the names of the element tags that are not mixed.

	private static Hashtable mixedElements;

	static {
		tagCodes.put("content", new Integer(TAG_CONTENT));
		tagCodes.put("prologue", new Integer(TAG_PROLOGUE));
		tagCodes.put("item", new Integer(TAG_ITEM));
		tagCodes.put("name", new Integer(TAG_NAME));
		tagCodes.put("value", new Integer(TAG_VALUE));
		tagCodes.put("element", new Integer(TAG_ELEMENT));

		mixedElements = new Hashtable(11, 1);

		mixedElements.put("content", Boolean.TRUE);
		mixedElements.put("prologue", Boolean.TRUE);
		mixedElements.put("item", Boolean.TRUE);
		mixedElements.put("element", Boolean.TRUE);
	}


	/**
	 * Resets the shared state before visiting and clears the buffer and handler afterwards, even
	 * when rendering throws. The handler may be null; in that case any placeholder, container,
	 * foreach or list node makes the visit throw.
	 */
	public String generate(NdContentSection contentSection, NdUnresolvedContentHandler replacementHandler)
			throws NdTemplateException
	{
		try {
			this.replacementHandler = replacementHandler;
			output = new StringBuffer();
			inContent = false;
			contentSection.accept(this);
			return output.toString();
		} finally {
			this.replacementHandler = null;
			output = null;
		}
	}

	/**
	 * Returns false for the four tags stored in mixedElements (content, prologue, item, element)
	 * and true for any other name, such as name or value.
	 */
	public boolean isElementMixed(String tagName)
	{
		if (mixedElements.get(tagName) != null) {
			return false;
		}
		return true;
	}


	public boolean isElementIndented(String tagName)
	{
		if (isElementMixed(tagName)) {
			return false;
		}
		return true;
	}

	public void visit(NdContentSection contentSection) throws NdTemplateException
	{
		contentSection.setTextStart(output.length());
		NdContentElement[] elements = contentSection.getElements();

		for (int i = 0; i < elements.length; i++) {
			elements[i].accept(this);
		}
		contentSection.setTextEnd(output.length());
	}

	private int getTagCode(NdNamedContent element) throws NdTemplateException
	{
		Integer tag = (Integer) tagCodes.get(element.getName());

		if (tag == null) {
			throw new NdTemplateException(NdStrings.formatOne("InvalidObjectTag", element.getName()));
		}
		return tag.intValue();
	}

	/**
	 * Dispatches on the tag name. Name and value are rendered inline; the structural tags pull out
	 * their own children by name. Any named tag met inside a name or value is rejected.
	 */
	public void visit(NdNamedContent contentElement) throws NdTemplateException
	{
		contentElement.setTextStart(output.length());

		if (inContent) {
			throw new NdTemplateException(NdStrings.formatOne("IllegalTag", contentElement.getName()));
		}
		
		switch (getTagCode(contentElement)) {
		case TAG_ITEM:
			visitItem(contentElement);
			break;
		case TAG_CONTENT:
			visitResource(contentElement);
			break;
		case TAG_PROLOGUE:
			visitItems(contentElement);
			break;
		case TAG_NAME:
		case TAG_VALUE:
			appendContent(contentElement);
			break;
		case TAG_ELEMENT:
			visitElement(contentElement);
			break;
		default:
			throw new NdTemplateException(NdStrings.formatOne("UnhandledTag", contentElement.getName()));
		}
		contentElement.setTextEnd(output.length());
	}

	/**
	 * Outside name or value content, text may only be whitespace and is dropped; for example, a
	 * stray "abc" between items throws IllegalTextTag.
	 */
	public void visit(NdText textElement) throws NdTemplateException
	{
		textElement.setTextStart(output.length());

		if (!inContent) {
			String text = textElement.getText();
			int length = text.length();

			for (int i = 0; i < length; i++) {
				if (!Character.isWhitespace(text.charAt(i))) {
					throw new NdTemplateException(NdStrings.formatOne("IllegalTextTag", text));
				}
			}
		} else {
			output.append(textElement.getText());
		}
		textElement.setTextEnd(output.length());
	}

	public void visit(NdWhitespace s) throws NdTemplateException
	{
		s.setTextStart(output.length());

		if (inContent) {
			output.append(s.getWhitespace());
		}
		s.setTextEnd(output.length());
	}

	private void appendContent(NdNamedContent contentElement) throws NdTemplateException
	{
		output.append(renderContent(contentElement));
	}

	private String renderContent(NdNamedContent contentElement) throws NdTemplateException
	{
		StringBuffer parentOutput = output;

		// Children render into a fresh buffer, so the offsets they record are relative to this
		// temporary text, not to the final output.
		output = new StringBuffer();
		boolean parentInContent = inContent;
		inContent = true;
		boolean parentExternalize = false;

		try {
			NdContentElement[] elements = contentElement.getElements();

			for (int i = 0; i < elements.length; i++) {
				elements[i].accept(this);
			}
			return output.toString();
		} finally {
			output = parentOutput;
			inContent = parentInContent;
		}
	}

	/**
	 * A prologue child is required and is always rendered first. Element children are then
	 * rendered in document order; other children of content are not rendered.
	 */
	private void visitResource(NdNamedContent contentElement) throws NdTemplateException
	{
		int index;

		index = contentElement.locateChild("prologue");

		if (index == -1) {
			throw new NdTemplateException(NdStrings.getString("ResourceContentPrologueMissing"));
		}

		visitItems((NdNamedContent) contentElement.getElementAt(index));

		index = 0;

		// Moving the index one past each match keeps the next search from landing on the same
		// child again.
		while ((index = contentElement.locateChild("element", index)) != -1) {
			visitElement((NdNamedContent) contentElement.getElementAt(index));
			index++;
		}
	}

	/**
	 * Items are written in order, and a newline after them closes the block. For example, items
	 * a=1 and b=2 give "a: 1\nb: 2\n\n".
	 */
	private void visitItems(NdNamedContent contentElement) throws NdTemplateException
	{
		int index = 0;

		while ((index = contentElement.locateChild("item", index)) != -1) {
			visitItem((NdNamedContent) contentElement.getElementAt(index));
			index++;
		}

		output.append('\n');
	}

	/**
	 * Only the name and value children that locateChild finds are used. For example, name "color"
	 * and value "red" produce "color: red\n".
	 */
	private void visitItem(NdNamedContent contentElement) throws NdTemplateException
	{
		int index;

		index = contentElement.locateChild("name");

		if (index == -1) {
			throw new NdTemplateException(NdStrings.getString("ItemNameMissing"));
		}

		appendContent((NdNamedContent) contentElement.getElementAt(index));
		output.append(": ");

		index = contentElement.locateChild("value");

		if (index == -1) {
			throw new NdTemplateException(NdStrings.getString("ItemValueMissing"));
		}

		appendContent((NdNamedContent) contentElement.getElementAt(index));
		output.append('\n');
	}

	/**
	 * For example, an element named "x" with one item k=v produces "resource: x\nk: v\n\n". A
	 * missing name throws before anything is appended.
	 */
	private void visitElement(NdNamedContent contentElement) throws NdTemplateException
	{
		int index;

		index = contentElement.locateChild("name");

		if (index == -1) {
			throw new NdTemplateException(NdStrings.getString("ElementNameMissing"));
		}
		output.append("resource: ");

		appendContent((NdNamedContent) contentElement.getElementAt(index));
		output.append('\n');

		index = 0;

		while ((index = contentElement.locateChild("item", index)) != -1) {
			visitItem((NdNamedContent) contentElement.getElementAt(index));
			index++;
		}

		output.append('\n');
	}

	public void visit(NdNote note)
	{
	}

	/**
	 * Brackets the handler's replacement text with this element's offsets, so the recorded span
	 * covers exactly the substituted text.
	 */
	private void appendReplacement(NdContentElement element) throws NdTemplateException
	{
		element.setTextStart(output.length());
		output.append(replacementHandler.getReplacementText(element));
		element.setTextEnd(output.length());
	}


	public void visit(NdContentContainer contentElement) throws NdTemplateException
	{
		if (replacementHandler == null) {
			throw new NdTemplateException(NdStrings.getString("IllegalContentContainer"));
		}
		appendReplacement(contentElement);
	}

	public void visit(NdPlaceholder placeholder) throws NdTemplateException
	{
		if (replacementHandler == null) {
			throw new NdTemplateException(NdStrings.getString("IllegalPlaceholder"));
		}
		appendReplacement(placeholder);
	}

	public void visit(NdForeach contentElement) throws NdTemplateException
	{
		if (replacementHandler == null) {
			throw new NdTemplateException(NdStrings.getString("IllegalForeach"));
		}
		appendReplacement(contentElement);
	}

	public void visit(NdList contentElement) throws NdTemplateException
	{
		if (replacementHandler == null) {
			throw new NdTemplateException(NdStrings.getString("IllegalList"));
		}
		appendReplacement(contentElement);
	}
}
