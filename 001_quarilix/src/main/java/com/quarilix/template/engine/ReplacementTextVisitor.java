package com.quarilix.template.engine;

/**
 * ReplacementTextVisitor - a visitor that builds the replacement
 * text for content elements found in the template.
 *
 */
public class ReplacementTextVisitor extends NdDefaultContentVisitor {


    // an instance variable used when building up a content buffer
    private StringBuffer buffer;
    // used when determining line numbers for placeholder elements
    private int currentLine;

    /**
     * Supplies the replacement text; while it is null, every visit method throws.
     */
    private NdUnresolvedContentHandler handler;
    // the position tracker (may be null)
    private PositionIndex positionTracker;


    // mutators

    /**
     * Set the handler that supplies the replacement text.
     */
    protected void setHandler(NdUnresolvedContentHandler handler) {
        this.handler = handler;
    }

    /**
     * Set the buffer for building the replacement text.
     */
    protected void setBuffer(StringBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Get the buffer for building the replacement text.
     */
    protected StringBuffer getBuffer() {
        return buffer;
    }

    /**
     * Compute the current length of the replacement buffer.
     */
    protected int bufferLength() {
        // Requires setBuffer first; with no buffer this throws NullPointerException.
        return buffer.length();
    }

    /**
     * Set the current line count.
     */
    protected void setCurrentLine(int lineCount) {
        currentLine = lineCount;
    }

    /**
     * Get the current line count.
     */
    protected int getCurrentLine() {
        return currentLine;
    }

    /**
     * Set the position tracker for this visitor.
     */
    protected void setPositionTracker(PositionIndex positionTracker) {
        this.positionTracker = positionTracker;
    }

    /**
     * Visit the given placeholder.
     *
     * @param ele the element to visit
     * @throws NdTemplateException
     */
    public void visit(NdPlaceholder ele) throws NdTemplateException {
        // Each element kind throws its own message when no handler is set. The check runs before
        // markStart, so no position is recorded for a rejected element.
        if (handler == null) {
            NdTemplateException ex1 = new NdTemplateException(NdStrings.getString("IllegalPlaceholder"));
            throw ex1;
        }
        appendReplacement(ele);
    }

    /**
     * Visit the given static placeholder.
     *
     * @param ele the element to visit
     * @throws NdTemplateException
     */
    public void visit(NdStaticPlaceholder ele) throws NdTemplateException {
        if (handler == null) {
            NdTemplateException ex1 = new NdTemplateException(NdStrings.getString("IllegalStaticPlaceholder"));
            throw ex1;
        }
        appendReplacement(ele);
    }

    /**
     * Visit the given foreach.
     *
     * @param ele the element to visit
     * @throws NdTemplateException
     */
    public void visit(NdForeach ele) throws NdTemplateException {
        if (handler == null) {
            NdTemplateException ex1 = new NdTemplateException(NdStrings.getString("IllegalForeach"));
            throw ex1;
        }
        appendReplacement(ele);
    }

    /**
     * Visit the given list.
     *
     * @param ele the element to visit
     * @throws NdTemplateException
     */
    public void visit(NdList ele) throws NdTemplateException {
        if (handler == null) {
            NdTemplateException ex1 = new NdTemplateException(NdStrings.getString("IllegalList"));
            throw ex1;
        }
        appendReplacement(ele);
    }

    /**
     * Visit the given if element.
     *
     * @param ele the element to visit
     * @throws NdTemplateException
     */
    public void visit(NdIf ele) throws NdTemplateException {
        if (handler == null) {
            NdTemplateException ex1 = new NdTemplateException(NdStrings.getString("IllegalList"));
            throw ex1;
        }
        appendReplacement(ele);
    }


    /**
     * Append the replacement text for this content elements, and set editing
     * markers (if necessary).
     *
     * @param ele the element for which replacement is in progress
     * @throws NdTemplateException
     */
    protected void appendReplacement(NdContentElement ele) throws NdTemplateException {
        // The start offset is taken before appending and the end offset after, so the pair
        // brackets exactly this element's replacement.
        markStart(ele);
        buffer.append(handler.getReplacementText(ele));
        markEnd(ele);
    }

    /**
     * Mark the start of text for the given content element.
     *
     * @param ele the element for which replacement is in progress
     */
    protected void markStart(NdContentElement ele) {
        // Without a tracker nothing is recorded and currentLine is not advanced.
        if (positionTracker != null) {
            positionTracker.setTextStart(ele, buffer.length());

            // record the starting line for this element
            positionTracker.setLineStart(ele, currentLine);
        }
    }

    /**
     * Mark the end of text for the given content element.
     */
    protected void markEnd(NdContentElement ele) {
        if (positionTracker != null) {
            positionTracker.setTextEnd(ele, buffer.length());

            // record the line count
            currentLine = computeLineCount(ele);
            // currentLine now holds this element's end line and becomes the start line of the next
            // element.
            positionTracker.setLineEnd(ele, currentLine);
        }
    }

    /**
     * Compute the line count for the given content element. Takes into
     * account the starting line and the number of newlines present
     * between the start and end text markers.
     */
    private int computeLineCount(NdContentElement ele) {
        // Relies on markStart having recorded the start offset and start line for this same
        // element. Counts newlines in [start, end). Example: start line 3, start 10, end 15 and
        // text "ab\ncd" give line 4.
        int startPos = positionTracker.getTextStart(ele);
        int currentLine = positionTracker.getLineStart(ele);
        int endPos = positionTracker.getTextEnd(ele);
        // scan for newlines
        for (int i = startPos; i < endPos; i++) {
            if (buffer.charAt(i) == '\n') {
                currentLine++;
            }
        }
        return currentLine;
    }

}
