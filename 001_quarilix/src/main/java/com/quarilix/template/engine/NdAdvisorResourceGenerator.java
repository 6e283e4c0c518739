package com.quarilix.template.engine;

import java.util.Hashtable;

/**
 * A content generator which can be used with advisor templates to generate the
 * resource content from the content model for an advisor.
 */
public class NdAdvisorResourceGenerator extends ReplacementTextVisitor
		implements NdContentGenerator {

	/**
	 * Flag used to keep track of whether we are within the content for an
	 * advisor resource (as opposed to visiting the content model for the
	 * template itself).
	 */
	private boolean inResourceContent;

	// Tags that we use in the content model

	private static final int CONTENT_TAG = 0;

	private static final int PROLOGUE_TAG = 1;

	private static final int ITEM_TAG = 2;

	private static final int NAME_TAG = 3;

	private static final int VALUE_TAG = 4;

	private static final int ELEMENT_TAG = 5;

	private static Hashtable TAG_IDS = new Hashtable(11, 1f);

	static {
		TAG_IDS.put("content", new Integer(CONTENT_TAG));
		TAG_IDS.put("prologue", new Integer(PROLOGUE_TAG));
		TAG_IDS.put("item", new Integer(ITEM_TAG));
		TAG_IDS.put("name", new Integer(NAME_TAG));
		TAG_IDS.put("value", new Integer(VALUE_TAG));
		TAG_IDS.put("element", new Integer(ELEMENT_TAG));
	}

	/**
	 * Elements listed here are indented; all other elements are treated as
	 * mixed.
	 */
	private static Hashtable MIXED_ELEMENTS = new Hashtable(11, 1f);

	static {
		Boolean TRUE = Boolean.TRUE;
		MIXED_ELEMENTS.put("content", TRUE);
		MIXED_ELEMENTS.put("prologue", TRUE);
		MIXED_ELEMENTS.put("item", TRUE);
		MIXED_ELEMENTS.put("element", TRUE);
	}

	/**
	 * Generate our content model.
	 * 
	 * @see com.quarilix.template.engine.NdContentGenerator#generate(com.quarilix.template.engine.NdContentContainer,
	 *      com.quarilix.template.engine.NdUnresolvedContentHandler)
	 */
	public String generate(NdContentContainer container,
			NdUnresolvedContentHandler handler) throws NdTemplateException {
		try {
			setHandler(handler);
			setBuffer(new StringBuffer());
			inResourceContent = false;
			// Line counting starts at line 1, and the resource flag is reset for each call.
			setCurrentLine(1);
			container.accept(this);
			return getBuffer().toString();
		} finally {
			setHandler(null);
			setBuffer(null);
		}
	}

	/**
	 * Simple method to tell us whether we should indent elements. This is based
	 * on the name of the element.
	 */
	public boolean isElementMixed(String name) {
		// Only content, prologue, item and element are in the table, so name, value and any
		// unknown name count as mixed. A null name throws, because Hashtable rejects null keys.
		return (MIXED_ELEMENTS.get(name) == null);
	}

	/**
	 * Determines whether to indent an element
	 */
	public boolean isElementIndented(String name) {
		return !isElementMixed(name);
	}

	/**
	 * The container is bracketed by markStart and markEnd like every other node, so its whole
	 * output is marked as one span.
	 */
	public void visit(NdContentContainer container) throws NdTemplateException {
		markStart(container);
		super.visit(container);
		markEnd(container);
	}

	public void visit(NdContentSection section) throws NdTemplateException {
		markStart(section);
		NdContentElement[] elems = section.getElements();
		for (int i = 0; i < elems.length; ++i)
			elems[i].accept(this);
		markEnd(section);
	}

	/**
	 * Determine how to handle the specified tag.
	 * 
	 * @param tag
	 *            The tag that we are to handle.
	 * @return An integer which corresponds to one of the tag values that are
	 *         defined for the generator.
	 * @throws NdTemplateException
	 *             if the tag is not one of the tags in the advisor "schema".
	 */
	private int getTagId(NdNamedContent tag) throws NdTemplateException {
		// Tag names are looked up exactly as written, so any name outside the six in TAG_IDS is
		// rejected here before the switch.
		Integer id = ((Integer) TAG_IDS.get(tag.getName()));
		if (id == null)
			throw new NdTemplateException(NdStrings.format1("InvalidObjectTag",
					tag.getName()));
		return id.intValue();
	}

	public void visit(NdNamedContent tag) throws NdTemplateException {
		markStart(tag);
		// Inside a name or value only text and whitespace may appear. Any nested tag, even a known
		// one, fails with IllegalTag.
		if (inResourceContent)
			throw new NdTemplateException(NdStrings.format1("IllegalTag", tag
					.getName()));
		switch (getTagId(tag)) {
		case CONTENT_TAG:
			writePrologue(tag);
			break;
		case PROLOGUE_TAG:
			writeItems(tag);
			break;
		case ITEM_TAG:
			writeItem(tag);
			break;
		case NAME_TAG:
		// A bare name or value is appended with no ": " separator or newline. Only writeItem adds
		// those.
		case VALUE_TAG:
			appendContent(tag);
			break;
		case ELEMENT_TAG:
			writeElement(tag);
			break;
		// This is reached only if TAG_IDS gains an entry that has no case above.
		default:
			throw new NdTemplateException(NdStrings.format1("UnhandledTag", tag
					.getName()));
		}
		markEnd(tag);
	}

	public void visit(NdText text) throws NdTemplateException {
		markStart(text);
		getBuffer().append(text.getText());
		markEnd(text);
	}

	public void visit(NdWhitespace whitespace) throws NdTemplateException {
		markStart(whitespace);
		// Whitespace between template tags is dropped. Only whitespace inside a name or value
		// reaches the output.
		if (inResourceContent)
			getBuffer().append(whitespace.getWhitespace());
		markEnd(whitespace);
	}

	/**
	 * Render the specified object's content and append it to our current
	 * buffer. Note that we do NOT create a new indent level - we just append
	 * our rendering of the object to the buffer.
	 */
	private void appendContent(NdNamedContent obj) throws NdTemplateException {
		getBuffer().append(renderContent(obj));
	}

	/**
	 * Render the specified object's content and return the buffer that contains
	 * the object's content.
	 */
	private String renderContent(NdNamedContent obj)
			throws NdTemplateException {
		// Each render gets a fresh buffer, and the finally block restores the caller's buffer and
		// flag even when a nested tag throws.
		StringBuffer oldBuffer = getBuffer();
		setBuffer(new StringBuffer());
		boolean oldInResourceContent = inResourceContent;
		inResourceContent = true;
		Object result = null;
		try {
			NdContentElement[] elems = obj.getElements();
			for (int i = 0; i < elems.length; ++i)
				elems[i].accept(this);
			return getBuffer().toString();
		} finally {
			setBuffer(oldBuffer);
			inResourceContent = oldInResourceContent;
		}
	}

	/**
	 * Write out the resource content: the "prologue" (a list of items at the
	 * top of the resource content) followed by all resource elements.
	 */
	private void writePrologue(NdNamedContent obj) throws NdTemplateException {

		// Lookup all of the items
		int index = obj.locateChild("prologue");
		// The prologue is required, but the content may have no elements at all.
		if (index == -1)
			throw new NdTemplateException(
					NdStrings.getString("ResourceContentPrologueMissing"));
		writeItems((NdNamedContent) obj.getElementAt(index));

		// Write out the resource elements
		index = 0;
		// locateChild resumes from index. The ++index step moves past the child just found;
		// without it the loop would find that child forever. For example, elements at 2 and 5 are
		// found with index 0 and then 3.
		while ((index = obj.locateChild("element", index)) != -1) {
			writeElement((NdNamedContent) obj.getElementAt(index));
			++index;
		}
	}

	/**
	 * Write out the specified prologue object, iterating over all of its "item"
	 * objects and calling writeItem for each one.
	 */
	private void writeItems(NdNamedContent obj) throws NdTemplateException {
		int index = 0;
		while ((index = obj.locateChild("item", index)) != -1) {
			writeItem((NdNamedContent) obj.getElementAt(index));
			++index;
		}
		// A blank line separates the prologue items from the first resource.
		getBuffer().append('\n');
	}

	/**
	 * Write out the specified item object.
	 */
	private void writeItem(NdNamedContent obj) throws NdTemplateException {

		// Write out the item name and the trailing ": "
		int index = obj.locateChild("name");
		if (index == -1)
			throw new NdTemplateException(NdStrings.getString("ItemNameMissing"));
		appendContent((NdNamedContent) obj.getElementAt(index));
		// appendContent restores this same buffer, so holding it across the call is valid.
		StringBuffer buf = getBuffer();
		buf.append(": ");

		// Write out the item value, then a newline
		index = obj.locateChild("value");
		if (index == -1)
			throw new NdTemplateException(NdStrings.getString("ItemValueMissing"));
		appendContent((NdNamedContent) obj.getElementAt(index));
		// Each item yields one line, for example "color: red\n".
		buf.append('\n');
	}

	/**
	 * Write out the specified element.
	 */
	private void writeElement(NdNamedContent obj) throws NdTemplateException {

		// Write out "resource: " followed by the element name
		StringBuffer buf = null;
		int index = obj.locateChild("name");
		if (index == -1)
			throw new NdTemplateException(
					NdStrings.getString("ElementNameMissing"));
		buf = getBuffer();
		buf.append("resource: ");
		appendContent((NdNamedContent) obj.getElementAt(index));
		// The output reads "resource: X", then one line per item, then a blank line.
		buf.append('\n');

		// Handle items
		index = 0;
		while ((index = obj.locateChild("item", index)) != -1) {
			writeItem((NdNamedContent) obj.getElementAt(index));
			++index;
		}

		// Don't forget the trailing newline
		buf.append('\n');
	}

}
