package com.quarilix.template.engine;

import com.quarilix.util.NdHashMap;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Extracts named content, sections and text runs from a template content
 * tree.
 */
public class NamedContentExtractor extends NdDefaultContentVisitor {
	private String targetName;
	private String startName;
	private String endName;
	private boolean inSection;
	private boolean collecting;
	private boolean collectingText;
	private StringBuffer textBuffer;

	// the most recently matched section
	private NdNamedContent currentContent;
	// when false, recursion below a matched section is limited in depth
	private boolean alwaysRecurse = false;
	/**
	 * Levels entered below a matched section. It only changes while inSection is set.
	 */
	private int depth;

	private Vector results;
	private NdHashMap resultsByName;
	private NdHashMap excludedNames;
	private boolean strict;

	public NamedContentExtractor() {
		this(false);
	}

	/**
	 * @param strict
	 *            if this flag is set, placeholders are handled as errors
	 *            (throwing a NdTemplateException); otherwise, they are
	 *            ignored.
	 */
	public NamedContentExtractor(boolean strict) {
		this.strict = strict;
	}

	/**
	 * @param alwaysRecurse
	 *            if set, matched sections are searched to any depth;
	 *            otherwise, the search below a matched section is limited.
	 */
	public void setAlwaysRecurse(boolean alwaysRecurse) {
		this.alwaysRecurse = alwaysRecurse;
	}

	/**
	 * @return all contents matching targetName found by walking the element.
	 */
	public NdNamedContent[] findNamedContents(NdContentElement first,
			String targetName) {
		// A null root gives an empty array, not null.
		if (first == null)
			return new NdNamedContent[0];
		this.results = new Vector();
		this.targetName = targetName;
		this.startName = null;
		this.endName = null;
		this.inSection = false;
		this.collecting = false;
		this.collectingText = false;
		this.depth = 0;
		// visit(NdNamedContent) throws once a section's end text is found, and strict placeholders
		// also throw. Either way the walk ends and the results found so far are returned.
		try {
			first.accept(this);
		} catch (NdTemplateException e) {
			// ignore this; it is only thrown to terminate
			// iteration early and does not indicate a true error.
		}
		NdNamedContent[] result = new NdNamedContent[results.size()];
		results.copyInto(result);
		results = null;
		this.targetName = null;
		return result;
	}

	/**
	 * @return all contents matching the targetName found by walking the
	 *         element, skipping contents with excluded names.
	 */
	public NdNamedContent[] findNamedContentsExcluding(
			NdContentElement first, String targetName, String[] excludedNames) {
		if (excludedNames != null) {
			// Excluded names are checked before any match, so an excluded content is skipped
			// together with everything below it. For example, 3 names give a capacity of 3.
			this.excludedNames = new NdHashMap(excludedNames.length / 2 * 2 + 1,
					1.0f);
			for (int i = 0; i < excludedNames.length; i++) {
				this.excludedNames.put(excludedNames[i], Boolean.TRUE);
			}
		}
		NdNamedContent[] result = findNamedContents(first, targetName);
		// Cleared so the exclusions do not carry over to later calls.
		this.excludedNames = null;
		return result;
	}

	/**
	 * @return the first or only section matching targetName found by walking
	 *         the element.
	 */
	public NdNamedContent findSection(NdContentElement first,
			String targetName, String startName, String endName) {
		if (first == null)
			return null;
		this.results = new Vector();
		this.targetName = targetName;
		this.startName = startName;
		this.endName = endName;
		this.inSection = false;
		this.collecting = false;
		this.collectingText = false;
		this.depth = 0;
		try {
			first.accept(this);
		} catch (NdTemplateException e) {
			// ignore this; it is only thrown to terminate
			// iteration early and does not indicate a true error.
		}
		// Only the first match is returned. Without a startName, that is the first content named
		// targetName in visit order.
		NdNamedContent result = (results.size() == 0) ? null
				: (NdNamedContent) results.elementAt(0);
		results = null;
		this.targetName = null;
		this.startName = null;
		this.endName = null;
		currentContent = null;
		return result;
	}

	/**
	 * @return the first section matching targetName found by walking the
	 *         element, skipping contents with excluded names.
	 */
	public NdNamedContent findSectionExcluding(NdContentElement first,
			String targetName, String[] excludedNames, String startName,
			String endName) {
		if (excludedNames != null) {
			this.excludedNames = new NdHashMap(excludedNames.length / 2 * 2 + 1,
					1.0f);
			for (int i = 0; i < excludedNames.length; i++) {
				this.excludedNames.put(excludedNames[i], Boolean.TRUE);
			}
		}
		NdNamedContent result = findSection(first, targetName, startName,
				endName);
		this.excludedNames = null;
		return result;
	}

	/**
	 * @return the first or only section matching any of the targetNames found
	 *         by walking the element.
	 */
	public NdNamedContent findFirstContentByNames(NdContentElement first,
			String[] targetNames, String[] excludedNames, String startName,
			String endName) {
		if (first == null)
			return null;
		this.results = new Vector();
		resultsByName = new NdHashMap(targetNames.length * 2 + 1, 1.0f);
		for (int i = 0; i < targetNames.length; i++) {
			resultsByName.put(targetNames[i], results);
		}
		if (excludedNames != null) {
			this.excludedNames = new NdHashMap(excludedNames.length / 2 * 2 + 1,
					1.0f);
			for (int i = 0; i < excludedNames.length; i++) {
				this.excludedNames.put(excludedNames[i], Boolean.TRUE);
			}
		}
		// With targetName null, visit matches against the keys of resultsByName.
		targetName = null;
		this.startName = startName;
		this.endName = endName;
		this.inSection = false;
		this.collecting = false;
		this.collectingText = false;
		this.depth = 0;
		try {
			first.accept(this);
		} catch (NdTemplateException e) {
			// ignore this; it is only thrown to terminate
			// iteration early and does not indicate a true error.
		}
		NdNamedContent result = (results.size() == 0) ? null
				: (NdNamedContent) results.elementAt(0);
		results = null;
		this.targetName = null;
		this.startName = null;
		this.endName = null;
		currentContent = null;
		resultsByName = null;
		this.excludedNames = null;
		return result;
	}

	/**
	 * @return a map from each of the targetNames to an array of all contents
	 *         with that name found by walking the element (empty if none was
	 *         found).
	 */
	public NdHashMap findContentsByName(NdContentElement first,
			String[] targetNames, String[] excludedNames) {
		// A null root gives null here, unlike findNamedContents.
		if (first == null)
			return null;
		// Every target name starts with an empty Vector, so a name never found maps to an empty
		// array.
		resultsByName = new NdHashMap(targetNames.length / 2 * 2 + 1, 1.0f);
		for (int i = 0; i < targetNames.length; i++) {
			resultsByName.put(targetNames[i], new Vector());
		}
		if (excludedNames != null) {
			this.excludedNames = new NdHashMap(excludedNames.length / 2 * 2 + 1,
					1.0f);
			for (int i = 0; i < excludedNames.length; i++) {
				this.excludedNames.put(excludedNames[i], Boolean.TRUE);
			}
		}
		results = null;
		targetName = null;
		startName = null;
		endName = null;
		this.inSection = false;
		this.collecting = false;
		this.collectingText = false;
		this.depth = 0;
		try {
			first.accept(this);
		} catch (NdTemplateException e) {
			// ignore this; it is only thrown to terminate
			// iteration early and does not indicate a true error.
		}
		// Each Vector is replaced by an array under the same key, so the map's key set stays the
		// same.
		for (Enumeration e = resultsByName.keys(); e.hasMoreElements();) {
			Object name = e.nextElement();
			Vector sections = (Vector) resultsByName.get(name);
			NdNamedContent[] contents = new NdNamedContent[sections.size()];
			sections.copyInto(contents);
			resultsByName.put(name, contents);
		}
		NdHashMap result = resultsByName;
		resultsByName = null;
		this.excludedNames = null;
		return result;
	}

	/**
	 * Extracts the text of the elements of the specified container, without
	 * the if/list/text structure around it. Placeholders are skipped, or, in
	 * strict mode, cause a NdTemplateRuntimeException.
	 */
	public String extractText(NdContentContainer container) {
		// collectingText makes every NdText append, whatever the section state. In strict mode the
		// first placeholder ends extraction with a runtime exception.
		collectingText = true;
		textBuffer = new StringBuffer();
		NdContentElement[] elements = container.getElements();
		try {
			for (int i = 0; i < elements.length; i++) {
				elements[i].accept(this);
			}
		} catch (NdTemplateException e) {
			if (strict)
				throw new NdTemplateRuntimeException(e);
		}
		String result = textBuffer.toString();
		textBuffer = null;
		collectingText = false;
		return result;
	}

	public void visit(NdNamedContent content) throws NdTemplateException {
		// The flags are saved here and restored at the end, so a section's state does not spread
		// to its siblings.
		boolean wasInSection = inSection;
		boolean wasCollecting = collecting;
		String name = content.getName();
		if (excludedNames != null && excludedNames.get(name) != null)
			return;
		// Without a startName a match is recorded and the method returns at once, so same-named
		// contents nested inside it are never reported.
		if (resultsByName == null && name.equals(targetName)) {
			if (startName == null) {
				results.addElement(content);
				return;
			} else {
				inSection = true;
				currentContent = content;
			}
		} else if (resultsByName != null) {
			Object targetResult = resultsByName.get(name);
			if (targetResult != null) {
				if (startName == null) {
					((Vector) targetResult).addElement(content);
					return;
				} else {
					inSection = true;
					currentContent = content;
				}
			}
		}
		// in the general case, if we hit the start section element, start
		// collecting text. if we find the end section, stop.

		if (inSection && name.equals(startName)) {
			collecting = true;
			textBuffer = new StringBuffer();
		}
		// Outside a section depth stays 0, so the walk is unlimited there. Inside, the matched
		// section enters at depth 0 and its child at 1, so they are searched, but the grandchild
		// sees 2 and its children are skipped.
		if (alwaysRecurse || depth <= 1) {
			if (inSection)
				depth++;
			NdContentElement[] children = content.getElements();
			for (int i = 0; i < children.length; i++) {
				children[i].accept(this);
			}
			if (inSection)
				depth--;
		}
		// The whole text collected since the start name must equal endName exactly. The match is
		// recorded and the exception stops the walk.
		if (collecting && textBuffer.toString().equals(endName)) {
			results.addElement(currentContent);
			throw new NdTemplateException(); // dummy exception to stop iteration
		}
		inSection = wasInSection;
		collecting = wasCollecting;
	}

	public void visit(NdText text) {
		if (collecting || collectingText) {
			appendText(text.getText());
		}
	}

	/**
	 * For use by subclasses ONLY.
	 */
	protected boolean isCollectingText() {
		// True whenever a buffer exists, whether it was set up by extractText or by a section's
		// start name.
		return textBuffer != null;
	}

	/**
	 * For use by subclasses only. Appends the specified text to the collected
	 * text.
	 */
	protected void appendText(String text) {
		textBuffer.append(text);
	}

	/**
	 * In non-strict mode a placeholder adds nothing to the collected text.
	 */
	public void visit(NdPlaceholder ph) throws NdTemplateException {
		if (strict)
			throw new NdTemplateException();
		// otherwise replaced with an empty string
	}

	public void visit(NdStaticPlaceholder srcSsPl)
			throws NdTemplateException {
		if (strict)
			throw new NdTemplateException();
	}

	/**
	 * Only the 'then' part of the NdIf element is visited.
	 */
	public void visit(NdIf cs) throws NdTemplateException {
		// The else part, if any, is never searched or collected.
		NdContentContainer then = cs.getThen();
		if (then != null)
			then.accept(this);
	}

	private void visitLoopParts(NdLoopElement loop)
			throws NdTemplateException {
		// The parts are visited as prefix, infix, postfix, and only then the body or items, so
		// collected text follows that order.
		NdContentContainer prefix = loop.getPrefix();
		if (prefix != null)
			prefix.accept(this);
		NdContentContainer infix = loop.getInfix();
		if (infix != null)
			infix.accept(this);
		NdContentContainer postfix = loop.getPostfix();
		if (postfix != null)
			postfix.accept(this);
	}

	public void visit(NdForeach sl) throws NdTemplateException {
		visitLoopParts(sl);
		NdContentContainer body = sl.getBody();
		if (body != null)
			body.accept(this);
	}

	public void visit(NdList list) throws NdTemplateException {
		visitLoopParts(list);
		NdContentContainer[] items = list.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].accept(this);
		}
	}
}
