package com.quarilix.template.engine;

import java.util.Hashtable;

/**
 * 
 * Generates the XML text of a content model.
 * 
 */

public class XmlTemplateWriter extends ReplacementTextVisitor implements NdContentGenerator, NdInnovatorConstants {
    /**
     * true if we were just after a piece of whitespace, e.g. '\n'.
     */
    private boolean afterWhitespace;

    /**
     * Names of the elements that use a mixed content model.
     */
    private static Hashtable mixedContentElements;

    /************************************************************************
     * Static Initializers
     ***********************************************************************/
    static {
        // Elements listed here are treated as mixed content, and isElementIndented answers false
        // for exactly these names. The value only marks presence.
        Boolean t = Boolean.TRUE;

        // Set tag names that use mixed content model here
        mixedContentElements = new Hashtable(11, (float) 1.0);
        mixedContentElements.put("name", t);
        mixedContentElements.put("attribute-name", t);
        mixedContentElements.put("attribute-value", t);
        mixedContentElements.put("table", t);
        mixedContentElements.put("table-column", t);
    }

    /************************************************************************
     * Public Methods
     ***********************************************************************/
    /**
     * Generate the text of pContent.
     * 
     * @param pContent
     *            the content to flatten to text
     * @param pHandler
     *            the handler for handling unresolved references
     * @return a non-null string
     */
    public String generate(NdContentContainer pContent, NdUnresolvedContentHandler pHandler) throws NdTemplateException {
        // Handler, output buffer and afterWhitespace are instance fields, so one writer handles
        // one generate call at a time. afterWhitespace is reset so that trailing whitespace from
        // an earlier run cannot trim this run's first text.
        try {
            //
            // Set the handler for this generation.
            //
            setHandler(pHandler);

            //
            // Set the text buffer for the visitor
            //
            setBuffer(new StringBuffer());

            //
            // Setup and generate this puppy.
            //
            afterWhitespace = false;
            setCurrentLine(1);

            // Visit any child contents of the container
            pContent.accept(this);

            // return the text that has been emitted by this content
            // walker.
            return getBuffer().toString();
        } finally {
            // In case of exception, get them handler out!
            setHandler(null);
            // The returned string is built before this finally block runs, so clearing the output
            // here does not affect it.
            setBuffer(null);
        }
    }

    /**
     * Query if a given element name is in the mixed content model hash table
     * 
     * @param pClassName
     *            the element name
     */
    public boolean isElementMixed(String pClassName) {
        return mixedContentElements.get(pClassName) != null;
    }

    /**
     * Queries if a given element is to be indented.
     * 
     * @param pClassName
     *            the element name
     */
    public boolean isElementIndented(String pClassName) {
        return (isElementMixed(pClassName) == false);
    }

    /**
     * Write pText to the output
     */
    protected void emit(String pText) {
        getBuffer().append(pText);
    }

    /**
     * Emit character data into the tag.
     */
    protected void emitText(String pText) {
        // Character data and whitespace go through emitText and markup goes through emit, so the
        // two can be overridden separately.
        emit(pText);
    }

    /************************************************************************
     * Private methods
     ***********************************************************************/

    /**
     * Emit pText. Right after whitespace, blanks up to and including the first newline are dropped, and unless
     * whitespace is preserved a single leading space is dropped too.
     */
    private void writeText(String pText, boolean pWhitespacePreserved) {
        /*
         * Check for leading whitespace after a whitespace node, up to the newline (\n), which we don't want to
         * generate in the output.
         */
        if (afterWhitespace) {
            // Example, after whitespace and with whitespace not preserved: "  \n  foo" loses "
            // \n" in the scan, then one leading space, leaving " foo".
            int ix;
            boolean gotNL = false;
            int pLen = pText.length();

            /*
             * Search for the newline
             */
            for (ix = 0; ix < pLen && !gotNL; ++ix) {
                switch (pText.charAt(ix)) {
                    case '\n':
                        pText = pText.substring(ix + 1, pLen);
                        gotNL = true;
                        break;

                    case ' ':
                    case '\t':
                        // This break leaves only the switch, so scanning continues over blanks.
                        break; // for }

                    default:
                        // error case: not white space till NL
                        ix = pLen;
                        break; // for }
                }
            }

            /*
             * Leading space trimming is only done when whitespace is not preserved.
             */
            if (!pWhitespacePreserved) {

                int pl = pText.length();
                if (pl > 0 && pText.charAt(0) == ' ') {
                    // Only one space is dropped, so "  x" becomes " x" and a lone space becomes
                    // empty.
                    pText = pl > 1 ? pText.substring(1) : "";
                }
            }
        }

        // Trimming applies only to the first text after a whitespace node.
        afterWhitespace = false;
        emitText(pText);
    }

    /************************************************************************
     * Other Node Methods
     ***********************************************************************/

    /**
     * Visit a container, marking its start and end.
     */
    public void visit(NdContentContainer pContainer) throws NdTemplateException {
        markStart(pContainer);

        super.visit(pContainer);

        markEnd(pContainer);
    }

    /**
     * Visit a section. All its child content elements are visited in order.
     * 
     * @param pSection
     *            the section
     */
    public void visit(NdContentSection pSection) throws NdTemplateException {
        markStart(pSection);

        // Send the visitor to each child of the section.
        NdContentElement[] children = pSection.getElements();

        for (int ix = 0; ix < children.length; ++ix) {
            children[ix].accept(this);
        }

        markEnd(pSection);
    }

    /**
     * A text leaf node is appended to the buffer. Unless whitespace is preserved, tabs and newlines become spaces and
     * runs of spaces are collapsed to a single space.
     * 
     * Text made only of whitespace is not written when the output is still empty.
     * 
     * @param pText
     *            the text leaf to write
     */
    public void visit(NdText pText) throws NdTemplateException {
        String content = pText.getText();

        // Trace text handling
        markStart(pText);

        /*
         * If this text is marked as having meaningful whitespace, don't trim extra spaces
         */
        boolean wsPreserved = pText.isWhitespacePreserved();

        /*
         * Convert Tabs and Newlines to normal spaces
         */
        if (!wsPreserved) {
            // Example: "a\t\n  b " becomes "a    b " here and "a b " after collapsing. A run at
            // either end keeps one space.
            char contentChars[] = content.toCharArray();
            int ix;

            for (ix = 0; ix < contentChars.length; ++ix) {
                char cc = contentChars[ix];
                if (cc == '\n' || cc == '\t') {
                    contentChars[ix] = ' ';
                }
            }

            /*
             * Collapse extra spaces by copying the string to a new array where runs of extra spaces have been
             * compressed to a single space.s
             */
            int ixStart = -1;
            boolean sawSpace = false;

            for (ix = 0; ix < contentChars.length; ++ix) {
                char cc = contentChars[ix];

                // Found beginning of space(s)
                if (sawSpace == false && cc == ' ') {
                    sawSpace = true;
                    ixStart = ix;
                } else if (sawSpace == true && cc != ' ') {
                    // Last space found; copy string and continue after the single space
                    char saveChars[] = new char[contentChars.length - (ix - ixStart) + 1];
                    System.arraycopy(contentChars, 0, saveChars, 0, ixStart);
                    saveChars[ixStart] = ' ';
                    System.arraycopy(contentChars, ix, saveChars, ixStart + 1, contentChars.length - ix);
                    contentChars = saveChars;
                    // Resume at the kept space; the loop increment moves to the first character
                    // after it.
                    ix = ixStart;
                    sawSpace = false;
                } else if (sawSpace == true && ix == contentChars.length - 1) {
                    //
                    // String ends in space
                    //
                    char saveChars[] = new char[contentChars.length - (ix - ixStart)];
                    System.arraycopy(contentChars, 0, saveChars, 0, ixStart);
                    saveChars[ixStart] = ' ';
                    contentChars = saveChars;
                    ix = ixStart;
                    sawSpace = false;
                }
            }

            content = new String(contentChars);
        }

        /*
         * If this is the first element we are writing, skip it when it holds only whitespace.
         */
        if (getBuffer().length() == 0) {

            int ix;
            /*
             * Scan through the content looking for any non-whitespace characters.
             */
            boolean nonWS = false;

            int contentLen = content.length();
            // Only space, newline and tab count as whitespace; a carriage return counts as
            // content. When whitespace is preserved, newlines and tabs are still present here, so
            // all three are checked.
            for (ix = 0; ix < contentLen; ++ix) {
                switch (content.charAt(ix)) {
                    case ' ':
                    case '\n':
                    case '\t':
                        break;

                    default:
                        nonWS = true;
                        break;
                }
            } // for ix < len

            // Whitespace-only text before any output is dropped entirely and leaves
            // afterWhitespace as it was.
            if (nonWS) {
                writeText(content, wsPreserved);
            }
        } // if we are the first text element to write (leading whitespace case)
        else {
            writeText(content, wsPreserved);
        }

        markEnd(pText);
    }

    /**
     * Append the whitespace character to the output.
     * 
     * @param pWS
     *            the whitespace character
     */
    public void visit(NdWhitespace pWS) throws NdTemplateException {
        // Trace ws handling
        markStart(pWS);

        // Record that we were after whitespace
        afterWhitespace = true;

        // Whitespace nodes are written unchanged and never collapsed. afterWhitespace makes the
        // next text node trim its blanks up to the first newline.
        emitText(String.valueOf(pWS.getWhitespace()));

        // Trace ws handling
        markEnd(pWS);
    }

    /**
     * Generates a content tag with its attributes and children, or an empty tag when it has no children.
     * 
     * @param pTag
     *            the content tag
     */
    public void visit(NdNamedContent pTag) throws NdTemplateException {
        // Trace elem handling
        markStart(pTag);

        emit("<");

        emit(pTag.getName());

        //
        // Add any attributes
        //
        NdAttribute[] atts = pTag.getAttributes();

        for (int i = 0; i < atts.length; ++i) {
            emit(" ");
            emit(atts[i].getName());
            emit("='");
            // Values are wrapped in single quotes after XmlEscaper.escape; tag and attribute names
            // are written as they are.
            emit(XmlEscaper.escape(atts[i].getValue()));
            emit("'");
        }

        //
        // Get the children & process each
        //
        NdContentElement[] children = getElements(pTag);

        // A tag without children is written in self-closing form, for example <array
        // fixed='true'/>.
        if (children.length == 0) {
            emit("/>");
        } else {
            emit(">");

            for (int ix = 0; ix < children.length; ++ix) {
                children[ix].accept(this);
            }

            emit("</");

            emit(pTag.getName());

            emit(">");
        }

        // Trace the closing
        markEnd(pTag);
    }
}
