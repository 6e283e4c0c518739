package com.quarilix.template.engine;

import java.util.Stack;

/**
 * Base class for visitors that produce text output from a template tree. It
 * buffers the written text and keeps track of the current line number and of
 * the character offset across saved buffers, reporting element positions to
 * an optional PositionIndex.
 * 
 * See TextWriter for more information.
 */
public class TemplateTextWriter extends NdDefaultContentVisitor implements
		TextWriter {

	private StringBuffer buffer;
	private int lineNumber;
	/**
	 * Characters held in the buffers saved by pushState, so buffer.length() + offset is the
	 * position in the whole output.
	 */
	private int offset;
	private Stack bufferStack;
	private Stack offsetStack;
	private Stack lineStack;
	private PositionIndex listener;

	/**
	 * Resets the internal state of the text writer.
	 * 
	 */
	protected void initializeDefault() {
		initialize(1);
	}

	/**
	 * Resets the internal state of the text writer.
	 * 
	 * @param startLine
	 *            the initial line number, starting at 1
	 */
	protected void initialize(int startLine) {
		// Any buffers saved by pushState are dropped along with the current text.
		buffer = new StringBuffer();
		lineNumber = startLine;
		offset = 0;
		bufferStack = new Stack();
		offsetStack = new Stack();
		lineStack = new Stack();
	}

	/**
	 * Releases resources allocated by this instance.
	 * 
	 */
	protected void dispose() {
		// This facilitates garbage collection of the data.

		buffer = null;
		bufferStack = null;
		offsetStack = null;
		lineStack = null;
	}

	/**
	 * The line number goes up by one for each '\n' in the text, so "a\nb\n" adds 2.
	 */
	public TextWriter write(String text) {
		buffer.append(text);
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) == '\n')
				lineNumber++;
		return this;
	}

	/**
	 * Return the current buffer. This can be used to bypass the buffering
	 * writeChar/write abstractions.
	 * 
	 * @return the current text buffer
	 */
	public StringBuffer getBuffer() {
		return buffer;
	}

	/**
	 * Append a character to the output.
	 * 
	 */
	protected void writeChar(char c) {
		buffer.append(c);
		if (c == '\n')
			lineNumber++;
	}

	public String readText() {
		return buffer.toString();
	}

	/**
	 * Returns the number of characters written so far.
	 * 
	 * @return current length of the buffer
	 */
	protected int getLength() {
		return buffer.length();
	}

	/**
	 * Returns the internal buffer of this writer. Can be used (with great care)
	 * by derived classes to construct the output in ways that are otherwise
	 * inaccessible.
	 * 
	 * @return the current buffer
	 */
	protected final StringBuffer getOutputBuffer() {
		return buffer;
	}

	/**
	 * Returns the number of characters held in the buffers saved by
	 * pushState.
	 * 
	 * @return the number of characters preceding our buffer
	 */
	protected int getBaseOffset() {
		return offset;
	}

	/**
	 * For example, with 10 characters in saved buffers and 4 in the current one, this returns 14.
	 */
	public int getCurrentOffset() {
		return buffer.length() + offset;
	}

	/**
	 * Returns the current line number.
	 */
	public int getIndentLevel() {
		return lineNumber;
	}

	/**
	 * Attaches a position listener to this writer which will be notified when
	 * the offsets of particular elements are known.
	 * 
	 * @param positionIndex
	 *            the position listener, or null for none
	 */
	protected final void setListener(PositionIndex positionIndex) {
		this.listener = positionIndex;
	}

	/**
	 * Called before the element's text is written, and exitElement after it, so each element gets
	 * a start and end offset and line. Nothing is reported when no listener is set.
	 */
	public void enterElement(NdContentElement element) {
		if (listener != null) {
			listener.setTextStart(element, getCurrentOffset());
			listener.setLineStart(element, lineNumber);
		}
	}

	public void exitElement(NdContentElement element) {
		if (listener != null) {
			listener.setTextEnd(element, getCurrentOffset());
			listener.setLineEnd(element, lineNumber);
		}
	}

	/**
	 * Saves the current line number and buffer and starts a new, empty
	 * buffer. This is used to produce formatted text without disturbing the
	 * formatting of the enclosing output.
	 * 
	 */
	public void pushState() {
		// The old offset is pushed before the current buffer's length is added, so popState
		// returns to it. For example, offset 0 with a 10-character buffer becomes 10.
		offsetStack.push(new Integer(offset));
		lineStack.push(new Integer(lineNumber));
		bufferStack.push(buffer);
		offset += buffer.length(); // offsets must include saved buffers
		buffer = new StringBuffer();
	}

	/**
	 * Restores the text writer to the previous output buffer.
	 * 
	 */
	public void popState() {
		// Must be paired with an earlier pushState, because java.util.Stack throws
		// EmptyStackException on an empty stack. The line number goes back to its saved value, so
		// newlines written in the dropped buffer are no longer counted.
		offset = ((Integer) offsetStack.pop()).intValue();
		lineNumber = ((Integer) lineStack.pop()).intValue();
		buffer = (StringBuffer) bufferStack.pop();
	}

	/**
	 * Returns the last non-whitespace character in the current buffer.
	 * 
	 * @return the last non-whitespace character in the current buffer (or
	 *         '\0' if it is empty or consists entirely of whitespace)
	 */
	public char getIndentChar() {
		for (int i = buffer.length(); --i >= 0;) {
			char c = buffer.charAt(i);
			if (!Character.isWhitespace(c))
				return c;
		}
		return '\0';
	}

	/**
	 * Ensures that the specified string buffer ends with two newlines (one
	 * blank line), unless it is empty or holds only whitespace.
	 * 
	 * @param buffer
	 *            the buffer to ensure ends with a blank line
	 * @param lineNumber
	 *            the line number of the end of the buffer
	 * @return the new line number
	 */
	protected static int ensureBlankLinesIn(StringBuffer buffer, int lineNumber) {
		// Count the trailing newlines, skipping spaces and tabs. If two are
		// already there, nothing is added; otherwise newlines are appended
		// until there are two, provided real text precedes them.

		int length = buffer.length();
		// For example, "abc\n" stops at 'c' with count 1, so one '\n' is appended and the line
		// number goes up by 1. With "abc\n\n" the loop ends at count 2 without reaching text, so
		// nothing is added. Any character other than '\n', space or tab, including '\r', counts as
		// text.
		boolean terminate = false;
		int count = 0;
		for (int i = length - 1; i >= 0 && count < 2 && !terminate; i--) {
			char c = buffer.charAt(i);
			if (c == '\n') {
				count++;
				continue;
			}
			if (c == ' ')
				continue;
			if (c == '\t')
				continue;
			terminate = true;
		}

		if (terminate) {
			// Here count is 0 or 1, so one or two newlines are appended.
			while (count++ != 2) {
				buffer.append('\n');
				lineNumber++;
			}
		}
		return lineNumber;
	}

	/**
	 * Ensures that the current output buffer ends with a blank line.
	 * 
	 */
	protected void ensureBlankLines() {
		// The line number is carried through so it stays in step with the appended newlines.
		lineNumber = ensureBlankLinesIn(buffer, lineNumber);
	}
}
