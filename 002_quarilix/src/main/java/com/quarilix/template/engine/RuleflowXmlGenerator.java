/*
 * Turns a template content tree into ruleflow XML text by acting as a visitor over its nodes, and
 * records where each visited node's output starts and ends through the inherited
 * setTextStart/setTextEnd. generate resets the shared state (output buffer, indent depth,
 * text-collection flag, handler) and starts the walk, so the visit methods depend on it having
 * run. Named elements are mapped through a static name table to per-tag writers, which pick known
 * children by name, turn some into attributes and nest others one space deeper. Element text is
 * gathered by swapping in a fresh buffer and turning on text collection, so the same text visitors
 * either reject stray text or emit escaped text. Children whose names carry a "structured-" prefix
 * are rendered by TemplateRuleWriter and written under the unprefixed tag, and unresolved template
 * nodes are replaced with text from the handler.
 */
package com.quarilix.template.engine;

import java.util.Hashtable;

/**
 * Also answers the generator's mixed/indented questions from blockTags. The visit methods are
 * public because NdContentVisitor requires it, but they assume output was set up by generate.
 */
class RuleflowXmlGenerator extends PositionIndex
implements NdContentGenerator, NdContentVisitor, NdInnovatorConstants
{
	/**
	 * Nesting depth. Each level adds one space after every newline that appendNewlineIndent
	 * writes.
	 */
	private int indentLevel;
	/**
	 * True only while collectContentText walks an element's children. It switches the text
	 * visitors from checking to emitting, and it makes any nested named element an error.
	 */
	private boolean collectingText;
	/**
	 * Receives the XML. It is non-null only during generate and is temporarily replaced while
	 * element text is collected.
	 */
	private StringBuffer output;
	/**
	 * Supplies text for unresolved template nodes. When it is null, those nodes throw instead.
	 */
	private NdUnresolvedContentHandler unresolvedHandler;
	/**
	 * Created anew by each generate call and used for every "structured-" child.
	 */
	private TemplateRuleWriter structuredFormatter;

	/**
	 * Maps tag names to the TAG_ ids used by visit's switch. A name missing here makes lookupTagId
	 * throw InvalidObjectTag.
	 */
	private static Hashtable tagIds;
	/**
	 * Names for which isElementMixed returns false. Only the presence of a key matters. The
	 * "structured-" names are absent from tagIds because the parent writers read them and visit
	 * never dispatches them.
	 */
	private static Hashtable blockTags;

	/**
	 * The ids for name, type, value, body, implementation, return-type, output-variable and
	 * ruleflow-name have no case in visit, so they throw UnhandledTag if visited directly. They
	 * are only read as children by the writers.
	 */
	private static final int TAG_RULEFLOW = 0;
	private static final int TAG_COMMENT = 1;
	private static final int TAG_ABORT = 2;
	private static final int TAG_VARIABLE = 3;
	private static final int TAG_NAME = 4;
	private static final int TAG_TYPE = 5;
	private static final int TAG_VALUE = 6;
	private static final int TAG_EVENT = 7;
	private static final int TAG_CONDITION = 8;
	private static final int TAG_ASSIGNMENT = 9;
	private static final int TAG_BODY = 10;
	private static final int TAG_FLOW = 11;
	private static final int TAG_TASK = 12;
	private static final int TAG_IMPLEMENTATION = 13;
	private static final int TAG_RETURN_TYPE = 14;
	private static final int TAG_PARAMETER = 15;
	private static final int TAG_INPUT = 16;
	private static final int TAG_OUTPUT = 17;
	private static final int TAG_OUTPUT_VARIABLE = 18;
	private static final int TAG_SUBPROCESS = 19;
	private static final int TAG_RULEFLOW_NAME = 20;
	private static final int TAG_BOOLEAN_DECISION = 21;
	private static final int TAG_TEST = 22;
	private static final int TAG_LOOP = 23;
	private static final int TAG_EVENTSET = 24;
	private static final int TAG_INITIALIZE = 25;
	private static final int TAG_MODIFY = 26;

	static {
		// Capacity 31 with load factor 1 keeps all 27 names below Hashtable's rehash threshold.
		tagIds = new Hashtable(31, 1);
		tagIds.put("ruleflow", new Integer(TAG_RULEFLOW));
		tagIds.put("comment", new Integer(TAG_COMMENT));
		tagIds.put("abort", new Integer(TAG_ABORT));
		tagIds.put("variable", new Integer(TAG_VARIABLE));
		tagIds.put("name", new Integer(TAG_NAME));
		tagIds.put("type", new Integer(TAG_TYPE));
		tagIds.put("value", new Integer(TAG_VALUE));
		tagIds.put("event", new Integer(TAG_EVENT));
		tagIds.put("condition", new Integer(TAG_CONDITION));
		tagIds.put("assignment", new Integer(TAG_ASSIGNMENT));
		tagIds.put("body", new Integer(TAG_BODY));
		tagIds.put("flow", new Integer(TAG_FLOW));
		tagIds.put("task", new Integer(TAG_TASK));
		tagIds.put("implementation", new Integer(TAG_IMPLEMENTATION));
		tagIds.put("return-type", new Integer(TAG_RETURN_TYPE));
		tagIds.put("parameter", new Integer(TAG_PARAMETER));
		tagIds.put("input", new Integer(TAG_INPUT));
		tagIds.put("output", new Integer(TAG_OUTPUT));
		tagIds.put("output-variable", new Integer(TAG_OUTPUT_VARIABLE));
		tagIds.put("subprocess", new Integer(TAG_SUBPROCESS));
		tagIds.put("ruleflow-name", new Integer(TAG_RULEFLOW_NAME));
		tagIds.put("boolean-decision", new Integer(TAG_BOOLEAN_DECISION));
		tagIds.put("test", new Integer(TAG_TEST));
		tagIds.put("loop", new Integer(TAG_LOOP));
		tagIds.put("eventset", new Integer(TAG_EVENTSET));
		tagIds.put("initialize", new Integer(TAG_INITIALIZE));
		tagIds.put("modify", new Integer(TAG_MODIFY));

		// Only the key matters; every entry shares this marker value.
		Boolean trueValue = Boolean.TRUE;
		blockTags = new Hashtable(17, 1);
		blockTags.put("ruleflow", trueValue);
		blockTags.put("variable", trueValue);
		blockTags.put("event", trueValue);
		blockTags.put("assignment", trueValue);
		blockTags.put("flow", trueValue);
		blockTags.put("task", trueValue);
		blockTags.put("output", trueValue);
		blockTags.put("subprocess", trueValue);
		blockTags.put("boolean-decision", trueValue);
		blockTags.put("loop", trueValue);
		blockTags.put("eventset", trueValue);
		blockTags.put("initialize", trueValue);
		blockTags.put("modify", trueValue);

		// Structured forms are block elements as well, although they never reach visit.
		blockTags.put("structured-abort", trueValue);
		blockTags.put("structured-type", trueValue);
		blockTags.put("structured-value", trueValue);
		blockTags.put("structured-condition", trueValue);
		blockTags.put("structured-assignment-body", trueValue);
		blockTags.put("structured-return-type", trueValue);
		blockTags.put("structured-parameter", trueValue);
		blockTags.put("structured-input", trueValue);
		blockTags.put("structured-test", trueValue);
	}

	// NdContentGenerator implementation
	//
	public String generate(NdContentContainer section,
		NdUnresolvedContentHandler unresolvedHandler)
		throws NdTemplateException
	{
		// All per-call state is reset first, so an earlier call that threw leaves no indentation
		// or collection mode behind. The finally block clears the handler and buffer even on
		// failure.
		try {
			this.unresolvedHandler = unresolvedHandler;
			structuredFormatter = new TemplateRuleWriter();
			output = new StringBuffer();
			collectingText = false;
			indentLevel = 0;
			// accept dispatches to the matching visit overload, which appends everything to
			// output.
			section.accept(this);
			return output.toString();
		}
		finally {
			this.unresolvedHandler = null;
			output = null;
		}
	}

	/**
	 * Unknown names count as mixed, because only blockTags entries return false.
	 */
	public boolean isElementMixed(String tagName)
	{
		// Tags listed in "blockTags" are not mixed; all others are.
		if (blockTags.get(tagName) != null)
			return false;
		return true;
	}

	/**
	 * For example, "flow" is indented, while "test" (not in blockTags) is not.
	 */
	public boolean isElementIndented(String tagName)
	{
		// Indented exactly when not mixed.
		return isElementMixed(tagName)? false: true;
	}

	/**
	 * The indent is one space per level. For example, at level 2 this appends a newline followed
	 * by two spaces.
	 */
	private void appendNewlineIndent()
	{
		int indentSize = indentLevel;
		output.append("\n");
		while (indentSize-- > 0)
			output.append(' ');
	}

	/**
	 * Rebuilds the string once per match. This works for any replacement, including an empty one,
	 * and returns the input unchanged when there is no match.
	 */
	private String replaceChars(String sourceText,
		char match, String replaceString)
	{
		int matchIndex;
		int startScanIndex = 0;
		String leftText, rightText;

		// Replace each occurance of "match" with "replaceString"

		while ((matchIndex = sourceText.indexOf(match, startScanIndex)) != -1) {
			leftText = sourceText.substring(0, matchIndex);
			rightText = sourceText.substring(matchIndex + 1);
			sourceText = leftText + replaceString + rightText;
			// Resume scanning after the inserted text, so a replacement that contains the matched
			// character is not rescanned. For example, "a&b" becomes "a&amp;b", and the next scan
			// starts at 1 + 5 = 6.
			startScanIndex = matchIndex + replaceString.length();
		}

		return sourceText;
	}

	/**
	 * Null becomes the empty string. Only & and < are replaced here, and writeAttribute adds the
	 * quote. For example, "a<b & c" becomes "a&lt;b &amp; c".
	 */
	private String escapeXml(String text)
	{
		if (text == null)
			return "";

		// Escape the "&" first, because later replacements
		// introduce & characters.
		text = replaceChars(text, '&', "&amp;");

		// Escape "<".
		text = replaceChars(text, '<', "&lt;");

		return text;
	}

	/**
	 * Leaves the start tag open so callers can add attributes and then close it with '>' or '/>'.
	 */
	private void beginStartTag(String tagName)
	{
		appendNewlineIndent();
		output.append('<');
		output.append(tagName);
	}

	private void beginElement(NdNamedContent object)
	{
		beginStartTag(object.getName());
	}

	/**
	 * Callers pass true for elements with nested children, after decrementing indentLevel, so the
	 * close tag lines up with its open tag. They pass false for text-only elements, which stay on
	 * one line.
	 */
	private void endTag(String tagName, boolean newlineBefore)
	{
		if (newlineBefore)
			appendNewlineIndent();

		output.append("</");
		output.append(tagName);
		output.append('>');
	}

	private void endElement(NdNamedContent object,
		boolean newlineBeforeEndTag)
	{
		endTag(object.getName(), newlineBeforeEndTag);
	}

	/**
	 * A null value omits the attribute entirely. An empty string still writes name=''.
	 */
	private void writeAttribute(String attrName, String attrValue)
	{
		if (attrValue != null) {
			output.append(' ');
			output.append(attrName);
			output.append("='");
			// The value is quoted with ', so that character is escaped too.
			output.append(replaceChars(escapeXml(attrValue), '\'', "&apos;"));
			output.append('\'');
		}
	}

	/**
	 * The recorded span covers the XML declaration plus every child. Each child starts on its own
	 * new line.
	 */
	public void visit(NdContentSection object)
		throws NdTemplateException
	{
		setTextStart(object, output.length());
		output.append("<?xml version='1.0' encoding='UTF-8'?>\n");
		NdContentElement[] elementArray = object.getElements();
		for (int i = 0; i < elementArray.length; i++)
			elementArray[i].accept(this);
		setTextEnd(object, output.length());
	}

	/**
	 * Throws for any name absent from tagIds, including "structured-" names.
	 */
	private int lookupTagId(NdNamedContent content)
		throws NdTemplateException
	{
		Integer tagId = (Integer) tagIds.get(content.getName());
		if (tagId == null) {
			throw new NdTemplateException(
				NdStrings.formatOne("InvalidObjectTag", content.getName()));
		}
		return tagId.intValue();
	}

	/**
	 * Central dispatcher for named elements. The span set here covers whatever the chosen writer
	 * appends.
	 */
	public void visit(NdNamedContent object)
		throws NdTemplateException
	{
		setTextStart(object, output.length());

		// Collected text must be plain text. A tag inside, for example inside a comment or name,
		// is rejected here.
		if (collectingText)
			throw new NdTemplateException(
				NdStrings.formatOne("IllegalTag", object.getName()));

		int tagId = lookupTagId(object);

		switch (tagId) {
			case TAG_RULEFLOW: writeRuleflow(object); break;
			case TAG_COMMENT: writeSimpleElement(object); break;
			case TAG_ABORT: writeSimpleElement(object); break;
			case TAG_VARIABLE: writeVariable(object); break;
			case TAG_EVENT: writeEvent(object); break;
			case TAG_CONDITION: writeSimpleElement(object); break;
			case TAG_ASSIGNMENT: writeAssignment(object); break;
			case TAG_FLOW: writeFlow(object); break;
			case TAG_TASK: writeTask(object); break;
			case TAG_PARAMETER: writeParameter(object); break;
			case TAG_INPUT: writeSimpleElement(object); break;
			case TAG_OUTPUT: writeOutput(object); break;
			case TAG_SUBPROCESS: writeSubprocess(object); break;
			case TAG_BOOLEAN_DECISION: writeBooleanDecision(object); break;
			case TAG_TEST: writeSimpleElement(object); break;
			case TAG_LOOP: writeLoop(object); break;
			case TAG_EVENTSET: writeEventset(object); break;
			// Both tags are lists of assignments, so they share a writer. Each keeps its own name
			// in the output.
			case TAG_INITIALIZE:
			case TAG_MODIFY: writeInitialize(object); break;

			default:
				throw new NdTemplateException(
					NdStrings.formatOne("UnhandledTag", object.getName()));
		}

		setTextEnd(object, output.length());
	}

	/**
	 * Outside collection, only whitespace is allowed and nothing is written. Inside, the text is
	 * escaped.
	 */
	public void visit(NdText object)
		throws NdTemplateException
	{
		setTextStart(object, output.length());

		if (!collectingText) {
			// This text object is not part of a tag, so just
			// check that it contains just whitespace.  Nothing
			// is output otherwise.
			String text = object.getText();
			int textLength = text.length();
			for (int i = 0; i < textLength; i++)
				if (!Character.isWhitespace(text.charAt(i)))
					throw new NdTemplateException(
						NdStrings.formatOne("IllegalTextTag", text));
		}
		else
		{
			// Text appears in an object pseudo-tag--output it.
			output.append(escapeXml(object.getText()));
		}

		setTextEnd(object, output.length());
	}

	/**
	 * Dropped outside collection. Inside, it is copied as is, without escaping.
	 */
	public void visit(NdWhitespace object)
		throws NdTemplateException
	{
		setTextStart(object, output.length());

		if (collectingText)
			output.append(object.getWhitespace());

		setTextEnd(object, output.length());
	}

	/**
	 * Returns the escaped text of the element's children. Any named child inside throws
	 * IllegalTag.
	 */
	private String collectContentText(NdNamedContent object)
		throws NdTemplateException
	{
		// Swaps in a fresh buffer so the text can be returned as a string (for attributes) instead
		// of going straight into the document.
		StringBuffer savedOutput = output;
		output = new StringBuffer();
		boolean savedCollectingText = collectingText;
		collectingText = true;
		// Saving the previous flag and restoring it allows nested calls; the finally block
		// restores both fields even when a child throws.
		try {
			NdContentElement[] children = object.getElements();
			int numChildren = children.length;
			for (int i = 0; i < numChildren; i++)
				children[i].accept(this);
			return output.toString();
		}
		finally {
			output = savedOutput;
			collectingText = savedCollectingText;
		}
	}

	/**
	 * Casts the child to NdNamedContent. Callers pass indices obtained from locateChild for a
	 * named child.
	 */
	private String childText(NdNamedContent parent, int childIndex)
		throws NdTemplateException
	{
		return collectContentText((NdNamedContent) parent.getElementAt(childIndex));
	}

	/**
	 * Renders the child through the formatter instead of collecting its raw text.
	 */
	private String structuredChildText(NdNamedContent parent, int childIndex)
		throws NdTemplateException
	{
		return structuredFormatter.format((NdNamedContent) parent.getElementAt(childIndex));
	}

	/**
	 * Output order is fixed whatever the child order is: the name attribute, the first comment,
	 * all variables, all events, the first flow, and then abort. A missing name or flow throws.
	 */
	private void writeRuleflow(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);

		int index = object.locateChild("name");
		if (index == -1)
			throw new NdTemplateException(
				NdStrings.getString("RuleflowNameMissing"));
		writeAttribute("name", childText(object, index));

		output.append('>');
		indentLevel++;

		index = object.locateChild("comment");
		if (index != -1)
			writeSimpleElement((NdNamedContent) object.getElementAt(index));

		index = 0;
		// Each search starts after the last match. For example, with children variable, event,
		// variable, this finds 0, then 2, then -1.
		while ((index = object.locateChild("variable", index)) != -1) {
			writeVariable((NdNamedContent) object.getElementAt(index));
			index++;
		}

		index = 0;
		while ((index = object.locateChild("event", index)) != -1) {
			writeEvent((NdNamedContent) object.getElementAt(index));
			index++;
		}

		index = object.locateChild("flow");
		if (index == -1)
			throw new NdTemplateException(
				NdStrings.getString("RuleflowFlowMissing"));

		writeFlow((NdNamedContent) object.getElementAt(index));

		// A structured abort takes precedence. A plain abort is written only when there is none.
		index = object.locateChild("structured-abort");
		if (index != -1)
		{
			writeStructuredElement(object, index, "abort");
		}
		else
		{
			index = object.locateChild("abort");
			if (index != -1)
				writeSimpleElement((NdNamedContent) object.getElementAt(index));
		}

		indentLevel--;
		endElement(object, true);
	}

	/**
	 * Writes the element inline, for example <comment>text</comment>, with no newline before the
	 * close tag.
	 */
	private void writeSimpleElement(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);
		output.append('>');
		output.append(collectContentText(object));
		endElement(object, false);
	}

	/**
	 * A structured child is renamed in the output. For example, "structured-condition" becomes
	 * <condition>. The formatter's result is appended as returned, with no escaping here.
	 */
	private void writeStructuredElement(NdNamedContent parentObject,
		int structuredChildIndex, String targetTagName)
		throws NdTemplateException
	{
		beginStartTag(targetTagName);
		output.append('>');
		output.append(
			structuredFormatter.format(
				(NdNamedContent) parentObject.getElementAt(structuredChildIndex)));
		endTag(targetTagName, false);
	}

	/**
	 * Self-closing. All of its data goes into the name, type and value attributes.
	 */
	private void writeVariable(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);

		int index = object.locateChild("name");
		if (index == -1)
			throw new NdTemplateException(
				NdStrings.getString("VariableNameMissing"));
		writeAttribute("name", childText(object, index));

		// A structured type wins over a plain one. The plain type is required only when there is
		// no structured type.
		index = object.locateChild("structured-type");
		if (index != -1)
			writeAttribute("type", structuredChildText(object, index));
		else
		{
			index = object.locateChild("type");
			if (index == -1)
				throw new NdTemplateException(
					NdStrings.getString("VariableTypeMissing"));
			writeAttribute("type", childText(object, index));
		}

		// The value is optional in both forms. If neither is present, no value attribute is
		// written.
		index = object.locateChild("structured-value");
		if (index != -1) {
			// Yes, this element is there--now write the structured value attribute.
			writeAttribute("value", structuredChildText(object, index));
		}
		else
		{
			index = object.locateChild("value");
			if (index != -1)
				writeAttribute("value", childText(object, index));
		}

		output.append("/>");
	}

	/**
	 * Requires a name. It writes at most one condition, structured first, and then every
	 * assignment in order.
	 */
	private void writeEvent(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);

		int index = object.locateChild("name");
		if (index == -1)
			throw new NdTemplateException(
				NdStrings.getString("EventNameMissing"));
		writeAttribute("name", childText(object, index));

		output.append('>');
		indentLevel++;

		index = object.locateChild("structured-condition");
		if (index != -1)
			writeStructuredElement(object, index, "condition");
		else
		{
			index = object.locateChild("condition");
			if (index != -1)
				writeSimpleElement((NdNamedContent) object.getElementAt(index));
		}

		index = 0;
		while ((index = object.locateChild("assignment", index)) != -1) {
			writeAssignment((NdNamedContent) object.getElementAt(index));
			index++;
		}

		indentLevel--;
		endElement(object, true);
	}

	/**
	 * The name is optional and becomes the "variable" attribute. A body is required unless a
	 * structured body is present, and it is written inline.
	 */
	private void writeAssignment(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);

		int index = object.locateChild("name");
		if (index != -1)
			writeAttribute("variable", childText(object, index));

		output.append('>');

		index = object.locateChild("structured-assignment-body");
		if (index != -1)
			output.append(structuredChildText(object, index));
		else
		{
			index = object.locateChild("body");
			if (index == -1)
				throw new NdTemplateException(
					NdStrings.getString("AssignmentBodyMissing"));
			output.append(childText(object, index));
		}

		endElement(object, false);
	}

	/**
	 * Every child goes through visit, so flow children must be tags with a case there, and text
	 * between them must be whitespace. A "structured-" child here throws InvalidObjectTag.
	 */
	private void writeFlow(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);
		output.append('>');
		indentLevel++;

		NdContentElement[] elements = object.getElements();
		for (int i = 0; i < elements.length; i++)
			elements[i].accept(this);

		indentLevel--;
		endElement(object, true);
	}

	/**
	 * Requires an implementation and a return type (plain or structured). It then nests the first
	 * comment, the parameters, the inputs and the first output.
	 */
	private void writeTask(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);

		int index = object.locateChild("name");
		if (index != -1)
			writeAttribute("name", childText(object, index));

		index = object.locateChild("implementation");
		if (index == -1)
			throw new NdTemplateException(
				NdStrings.getString("TaskImplementationMissing"));
		writeAttribute("implementation", childText(object, index));

		// Copied from the element's own attribute rather than from a child, and written only when
		// the value is non-null.
		writeAttribute("type", object.getAttributeValue("type"));

		index = object.locateChild("structured-return-type");
		if (index != -1)
			writeAttribute("datatype", structuredChildText(object, index));
		else
		{
			index = object.locateChild("return-type");
			if (index == -1)
				throw new NdTemplateException(
					NdStrings.getString("TaskReturnTypeMissing"));
			writeAttribute("datatype", childText(object, index));
		}

		output.append('>');
		indentLevel++;

		index = object.locateChild("comment");
		if (index != -1)
			writeSimpleElement((NdNamedContent) object.getElementAt(index));

		// Parameters and structured parameters are written in document order.
		int structuredParametersIndex = object.locateChild("structured-parameter", 0);
		int parametersIndex = object.locateChild("parameter", 0);
		while (structuredParametersIndex != -1 || parametersIndex != -1)
		{
			int nextIndex;
			if (parametersIndex != -1 &&
				(structuredParametersIndex == -1 ||
				structuredParametersIndex >= parametersIndex))
			{
				writeParameter((NdNamedContent) object.getElementAt(parametersIndex));
				nextIndex = parametersIndex + 1;
			}
			else
			{
				writeStructuredParameter(object, structuredParametersIndex);
				nextIndex = structuredParametersIndex + 1;
			}
			// Both searches restart just after the child just written, so each child is written
			// once.
			structuredParametersIndex = object.locateChild("structured-parameter", nextIndex);
			parametersIndex = object.locateChild("parameter", nextIndex);
		}

		// Inputs and structured inputs are written in document order.
		int structuredInputsIndex = object.locateChild("structured-input", 0);
		int inputsIndex = object.locateChild("input", 0);
		while (structuredInputsIndex != -1 || inputsIndex != -1)
		{
			int nextIndex;
			if (inputsIndex != -1 &&
				(structuredInputsIndex == -1 ||
				structuredInputsIndex >= inputsIndex))
			{
				writeSimpleElement((NdNamedContent) object.getElementAt(inputsIndex));
				nextIndex = inputsIndex + 1;
			}
			else
			{
				writeStructuredElement(object, structuredInputsIndex, "input");
				nextIndex = structuredInputsIndex + 1;
			}
			structuredInputsIndex = object.locateChild("structured-input", nextIndex);
			inputsIndex = object.locateChild("input", nextIndex);
		}

		// Only the first output is written.
		index = object.locateChild("output");
		if (index != -1)
			writeOutput((NdNamedContent) object.getElementAt(index));

		indentLevel--;
		endElement(object, true);
	}

	/**
	 * The element's text becomes the type attribute. collectContentText never returns null, so
	 * type is always written, possibly as ''.
	 */
	private void writeParameter(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);
		writeAttribute("type", collectContentText(object));
		output.append("/>");
	}

	private void writeStructuredParameter(NdNamedContent parentObject,
		int structuredChildIndex)
		throws NdTemplateException
	{
		beginStartTag("parameter");
		writeAttribute("type", structuredFormatter.format(
			(NdNamedContent) parentObject.getElementAt(structuredChildIndex)));
		output.append("/>");
	}

	/**
	 * Requires both an output-variable, which becomes the "variable" attribute, and a body, which
	 * becomes inline content.
	 */
	private void writeOutput(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);

		int index = object.locateChild("output-variable");
		if (index == -1)
			throw new NdTemplateException(
				NdStrings.getString("OutputOutputVariableMissing"));
		writeAttribute("variable", childText(object, index));

		output.append('>');

		index = object.locateChild("body");
		if (index == -1)
			throw new NdTemplateException(
				NdStrings.getString("OutputBodyMissing"));
		output.append(childText(object, index));

		endElement(object, false);
	}

	/**
	 * Requires ruleflow-name, written as the "ruleflow" attribute. Only the first comment is
	 * nested.
	 */
	private void writeSubprocess(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);

		int index = object.locateChild("name");
		if (index != -1)
			writeAttribute("name", childText(object, index));

		index = object.locateChild("ruleflow-name");
		if (index == -1)
			throw new NdTemplateException(
				NdStrings.getString("SubprocessRuleflowMissing"));
		writeAttribute("ruleflow", childText(object, index));

		output.append('>');
		indentLevel++;

		index = object.locateChild("comment");
		if (index != -1)
			writeSimpleElement((NdNamedContent) object.getElementAt(index));

		indentLevel--;
		endElement(object, true);
	}

	/**
	 * Written under the literal name booleanDecision rather than through beginElement, so the
	 * close tag at the end is written by hand as well.
	 */
	private void writeBooleanDecision(NdNamedContent object)
		throws NdTemplateException
	{
		appendNewlineIndent();
		output.append("<booleanDecision");

		int index = object.locateChild("name");
		if (index != -1)
			writeAttribute("name", childText(object, index));

		output.append('>');
		indentLevel++;

		index = object.locateChild("comment");
		if (index != -1)
			writeSimpleElement((NdNamedContent) object.getElementAt(index));

		// Each test (plain or structured, in document order) is followed by its flow.
		int structuredTestsIndex = object.locateChild("structured-test", 0);
		int testsIndex = object.locateChild("test", 0);
		while (structuredTestsIndex != -1 || testsIndex != -1)
		{
			int nextIndex;
			if (testsIndex != -1 &&
				(structuredTestsIndex == -1 ||
				structuredTestsIndex >= testsIndex))
			{
				writeSimpleElement((NdNamedContent) object.getElementAt(testsIndex));
				nextIndex = testsIndex + 1;
			}
			else
			{
				writeStructuredElement(object, structuredTestsIndex, "test");
				nextIndex = structuredTestsIndex + 1;
			}

			// The flow search starts just after the test. If no later flow exists, the method
			// throws.
			int flowIndex = object.locateChild("flow", nextIndex);
			if (flowIndex == -1)
				throw new NdTemplateException(
					NdStrings.getString("BooleanDecisionFlowMissing"));

			writeFlow((NdNamedContent) object.getElementAt(flowIndex));
			// The next test search resumes after the flow just written, not after the test.
			structuredTestsIndex = object.locateChild("structured-test", flowIndex + 1);
			testsIndex = object.locateChild("test", flowIndex + 1);
		}

		indentLevel--;
		appendNewlineIndent();
		output.append("</booleanDecision>");
	}

	/**
	 * Fixed order: first comment, variables, first initialize, the required test (structured
	 * first), first modify, and the required flow.
	 */
	private void writeLoop(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);

		int index = object.locateChild("name");
		if (index != -1)
			writeAttribute("name", childText(object, index));

		output.append('>');
		indentLevel++;

		index = object.locateChild("comment");
		if (index != -1)
			writeSimpleElement((NdNamedContent) object.getElementAt(index));

		index = 0;
		while ((index = object.locateChild("variable", index)) != -1) {
			writeVariable((NdNamedContent) object.getElementAt(index));
			index++;
		}

		// Written through writeInitialize, so it appears as <initialize>. modify below appears as
		// <modify>.
		index = object.locateChild("initialize");
		if (index != -1)
			writeInitialize((NdNamedContent) object.getElementAt(index));

		index = object.locateChild("structured-test");
		if (index != -1)
			writeStructuredElement(object, index, "test");
		else
		{
			index = object.locateChild("test");
			if (index == -1)
				throw new NdTemplateException(
					NdStrings.getString("LoopTestMissing"));
			writeSimpleElement((NdNamedContent) object.getElementAt(index));
		}

		index = object.locateChild("modify");
		if (index != -1)
			writeInitialize((NdNamedContent) object.getElementAt(index));

		index = object.locateChild("flow");
		if (index == -1)
			throw new NdTemplateException(
				NdStrings.getString("LoopFlowMissing"));
		writeFlow((NdNamedContent) object.getElementAt(index));

		indentLevel--;
		endElement(object, true);
	}

	/**
	 * Name optional. The first comment is nested, followed by every event in order.
	 */
	private void writeEventset(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);

		int index = object.locateChild("name");
		if (index != -1)
			writeAttribute("name", childText(object, index));

		output.append('>');
		indentLevel++;

		index = object.locateChild("comment");
		if (index != -1)
			writeSimpleElement((NdNamedContent) object.getElementAt(index));

		index = 0;
		while ((index = object.locateChild("event", index)) != -1) {
			writeEvent((NdNamedContent) object.getElementAt(index));
			index++;
		}

		indentLevel--;
		endElement(object, true);
	}

	/**
	 * The tag name comes from the element, and only its assignment children are written.
	 */
	private void writeInitialize(NdNamedContent object)
		throws NdTemplateException
	{
		beginElement(object);
		output.append('>');
		indentLevel++;

		int index = 0;
		while ((index = object.locateChild("assignment", index)) != -1) {
			writeAssignment((NdNamedContent) object.getElementAt(index));
			index++;
		}

		indentLevel--;
		endElement(object, true);
	}

	public void visit(NdNote object)
	{
		// Notes produce no output.
	}

	/**
	 * The recorded span covers just the handler's replacement text.
	 */
	private void appendReplacement(NdContentElement object)
		throws NdTemplateException
	{
		setTextStart(object, output.length());
		output.append(unresolvedHandler.getReplacementText(object));
		setTextEnd(object, output.length());
	}

	/**
	 * Unresolved template nodes are legal only with a handler. Each of these visitors throws its
	 * own message otherwise, then substitutes the handler's text.
	 */
	public void visit(NdContentContainer object)
		throws NdTemplateException
	{
		if (unresolvedHandler == null)
			throw new NdTemplateException(
				NdStrings.getString("IllegalContentContainer"));

		appendReplacement(object);
	}

	public void visit(NdPlaceholder object)
		throws NdTemplateException
	{
		if (unresolvedHandler == null)
			throw new NdTemplateException(
				NdStrings.getString("IllegalPlaceholder"));

		appendReplacement(object);
	}

	public void visit(NdForeach object)
		throws NdTemplateException
	{
		if (unresolvedHandler == null)
			throw new NdTemplateException(
				NdStrings.getString("IllegalForeach"));

		appendReplacement(object);
	}

	public void visit(NdList object)
		throws NdTemplateException
	{
		if (unresolvedHandler == null)
			throw new NdTemplateException(
				NdStrings.getString("IllegalList"));

		appendReplacement(object);
	}


	/**
	 * Same rule: no handler means an error, otherwise the node is replaced with the handler's
	 * text.
	 */
	public void visit(NdStaticPlaceholder placeholder) throws NdTemplateException {
		if (unresolvedHandler == null)
			throw new NdTemplateException(NdStrings.getString("IllegalStaticPlaceholder"));
		appendReplacement(placeholder);
	}

	/**
	 * An unresolved if-element is likewise replaced by the handler's text.
	 */
	public void visit(NdIf ifElement) throws NdTemplateException {
		if (unresolvedHandler == null)
			throw new NdTemplateException(NdStrings.getString("IllegalIf"));
		appendReplacement(ifElement);
	}
}
