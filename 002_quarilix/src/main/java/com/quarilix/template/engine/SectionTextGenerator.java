package com.quarilix.template.engine;

import java.util.Hashtable;

/**
  *
  * <code>SectionTextGenerator</code> provides an engine to generate the text
  * corresponding to a section.<p>
  *
  * An instance of this class cannot re-entrantly invoke section text
  * generation, and therefore must not be shared.
  *
  */
class SectionTextGenerator extends PositionIndex implements NdContentGenerator, 
        NdContentVisitor, NdInnovatorConstants {

    /**
      * The output being generated.
      */
    private StringBuffer output;

    /**
      * A flag indicating whether whitespace is pending.
      */
    private boolean whitespacePending;

    /**
      * The handler used to determine how to handle placeholders.
      */
    private NdUnresolvedContentHandler handler;

    /**
      * The table of tag content models which indicate that contained
      * whitespace should be rendered as is.
      */
    private static Hashtable mixedElements;


    // Static initializer; populate the "mixed elements" table.
    static {
        Boolean b = Boolean.TRUE;
        // Only the presence of a key matters. These tag names keep their interior whitespace as
        // written. Lookup is exact and case-sensitive.
        SectionTextGenerator.mixedElements = new Hashtable(11, 1.0f);
        SectionTextGenerator.mixedElements.put("name", b);
        SectionTextGenerator.mixedElements.put("attribute-name", b);
        SectionTextGenerator.mixedElements.put("attribute-value", b);
        SectionTextGenerator.mixedElements.put("table", b);
        SectionTextGenerator.mixedElements.put("table-column", b);
    }


    /**
      * Generates text for the specified section using the specified handler
      * for unresolved content.
      * @param section the content section for which text should be 
      * generated
      * @param handler the content handler responsible for generating text
      * for unresolved content elements within the specified section
      * @return the text generated for the specified section
      * @throws NdTemplateException if an error occurs during generation
      */
    public String generate
    (NdContentContainer section, NdUnresolvedContentHandler handler)
    throws NdTemplateException {
        // All per-call state is set here, so an instance can serve successive calls but not a
        // nested one. A nested call would replace output and clear handler for the outer call.
        try {
            this.handler = handler;
            this.output = new StringBuffer();
            this.whitespacePending = false;
            section.accept(this);
            return this.output.toString();
        } finally {
            // Cleared even on failure, so no handler or buffer is held between calls.
            // whitespacePending is reset at the next start instead.
            this.handler = null;
            this.output = null;
        }
    }


    /**
      * Determines whether the specified tag has mixed content.<p>
      *
      * If a tag is determined to have mixed content, then interior whitespace
      * will be rendered as is, whereas non-mixed tag whitespace will be 
      * indented.<p>
      *
      * Derived classes may override this method to customize mixed element
      * determination.
      * @param tag the tag content model name to check
      * @return <code>true</code> if the specified tag has mixed content, and
      * <code>false</code> if the tag has structured content
      */
    public boolean isElementMixed(String tag) {
        if (SectionTextGenerator.mixedElements.get(tag) == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
      * Determines whether whitespace within the specified tag should be 
      * indented and trimmed during text generation.<p>
      *
      * Derived classes may override this method to customize element
      * whitespace handling.  By default, elements which are not mixed
      * are indented.
      * @param tag the tag content model name to check
      * @return <code>true</code> if the specified tag should be indented, and
      * <code>false</code> if the tag's pre-rendered whitespace should be
      * honored as is
      */
    public boolean isElementIndented(String tag) {
        // Defined through isElementMixed, so overriding that method also changes indentation
        // unless this one is overridden too.
        if (!isElementMixed(tag)) {
            return true;
        } else {
            return false;
        }
    }


    /**
      * Appends the specified text to the current output.<p>
      *
      * This is an internal method which should only be called from overridden
      * <code>emitText</code> methods in derived classes.<p>
      *
      * Note that the specified text is appended "as is", and therefore any
      * prerequisite indentation and/or trimming should have been performed.
      * @param text the text which should be appended to the current output
      */
    protected void appendOutput(String text) {
        this.output.append(text);
    }


    /**
      * Emits the specified text.<p>
      *
      * This method is called during generation to emit each unit of
      * text.<p>
      * 
      * Derived classes may override this method to handle emitted
      * text differently.<p>
      *
      * By default, this class passes the text through to the output for
      * generation.
      */
    protected void emitText(String text) {
        appendOutput(text);
    }


    /**
      * Trims and appends text to the output.<p>
      * This method is called by the <code>visit(NdText)</code> method to 
      * trim whitespace in certain circumstances.
      * @param text the text to trim and append to the output
      * @param preserveSpace whether whitespace in the text is preserved
      */
    private void appendTrimmedText(String text, boolean preserveSpace) {
        // Only text that directly follows an NdWhitespace item is trimmed.
        if (this.whitespacePending) {
            boolean stop = false;

            // Remove all whitespace up until and including the first new
            // line character.
            int length = text.length();
            // Drops leading spaces and tabs through the first newline: "  \n  x" becomes "  x". If
            // another character comes first, or there is no newline, nothing is removed.
            for (int i = 0; i < length && stop == false; i++) {
                char c = text.charAt(i);
                if (c == '\n') {
                    text = text.substring(i + 1, length);
                    break;
                } else if (c != ' ' && c != '\t') {
                    // Stop trimming on first non-whitespace character.
                    break;
                }
            }
            // After collapsing, at most one leading space remains, so removing one avoids adding
            // to the whitespace just emitted.
            if (preserveSpace == false) {
                // Remove only the first leading whitespace character.
                int length2 = text.length();
                if (length2 > 0 && text.charAt(0) == ' ') {
                    // A lone space becomes the empty string.
                    text = length2 > 1 ? text.substring(1) : new String();
                }
            }
        }
        // Cleared even when nothing was trimmed, so only the first text after a whitespace item is
        // affected.
        this.whitespacePending = false;
        emitText(text);
    }


    /**
      * Visits the specified content section.<p>
      *
      * This method appends the text for each of this section's elements,
      * in order.
      * @param section the content section to visit
      * @exception NdTemplateException if an unrecoverable error occurs
      */
    public void visit(NdContentSection section) throws NdTemplateException { 

        // These offsets bracket the section's generated text in the output buffer. The end is read
        // after all children, so it covers their replacements.
        setTextStart(section, this.output.length());
        NdContentElement[] elements = section.getElements();
        for (int i = 0; i < elements.length; i++) {
            elements[i].accept(this);
        }
        setTextEnd(section, this.output.length());
    }


    /**
      * Visits the specified text content item.<p>
      *
      * The text associated with the specified item is appended to this
      * generator's output buffer.
      */
    public void visit(NdText text) {
        String s = text.getText();

        // Set the starting position for this item.
        setTextStart(text, this.output.length());

        // The semantics of the "preserve-space" attribute are determined.
        boolean preserveSpace = text.isWhitespacePreserved();

        // If spaces are not to be preserved, then each contiguous block of
        // whitespace is replaced by a single blank.
        // If "preserve-space" is "true", however, then all whitespace--
        // including newline and tab characters--is rendered as is.
        if (preserveSpace == false) {
            // Replace all newline and tab characters by spaces in the
            // passed in text.
            char[] aC = s.toCharArray();
            // Carriage returns are not converted and survive collapsing.
            for (int i = 0; i < aC.length; i++) {
                char c = aC[i];
                if (c == '\n' || c == '\t') {
                    aC[i] = ' ';
                }
            }

            // Now that all "special" whitespace characters have been
            // converted to spaces, replace each contiguous block of
            // spaces by a single space.
            boolean bWs = false;
            int startIdx = -1;
            // "a \n\tb" becomes "a   b" above and "a b" here. A trailing run, as in "a  ", becomes
            // "a ", and a single trailing space is kept as is.
            for (int i = 0; i < aC.length; i++) {
                char c = aC[i];
                if (bWs == false && c == ' ') {
                    bWs = true;
                    startIdx = i;
                } else if (bWs == true && c != ' ') {
                    bWs = false;
                    // Replace the current block of spaces with a single space.
                    char[] aNew = new char[aC.length - (i - startIdx) + 1];
                    System.arraycopy(aC, 0, aNew, 0, startIdx);
                    aNew[startIdx] = ' ';
                    System.arraycopy
                        (aC, i, aNew, startIdx + 1, aC.length - i);
                    // Resumes at the single space just written; the loop increment then moves to
                    // the character after it.
                    i = startIdx;
                    aC = aNew;
                } else if (bWs == true && i == aC.length - 1) {
                    // Replace the current block of spaces, including
                    // the one at the end of the string, by a single
                    // space.
                    bWs = false;
                    char[] aNew = new char[aC.length - (i - startIdx)];
                    System.arraycopy(aC, 0, aNew, 0, startIdx);
                    aNew[startIdx] = ' ';
                    i = startIdx;
                    aC = aNew;
                }
            }
            s = new String(aC);
        }

        // If no prior content has been generated, then this text
        // must contain at least one non-whitespace character.
        if (this.output.length() == 0) {
            // Determine whether the first attempt to generate content 
            // contains at least one meaningful character.
            boolean bProgress = false;
            // While the output is still empty, a text item made only of whitespace emits nothing,
            // and its start and end offsets are equal.
            int length = s.length();
            for (int i = 0; i < length; i++) {
                char c = s.charAt(i);
                if (c != ' ' && c != '\n' && c != '\t') {
                    // Found non-whitespace character, generate text.
                    bProgress = true;
                    break;
                }
            }
            if (bProgress == true) {
                appendTrimmedText(s, preserveSpace);
            }
        } else {
            // Generate text without checking for progress.
            appendTrimmedText(s, preserveSpace);
        }

        // Set the ending position for this item.
        setTextEnd(text, this.output.length());
    }


    /**
      * Visits the specified whitespace content item.<p>
      *
      * The whitespace associated with the specified item is rendered into
      * text.<p>
      *
      * Note that no attempt is made to determine whether the current or
      * prior output content represents the start of a text line.
      */
    public void visit(NdWhitespace ws) {
        setTextStart(ws, this.output.length());

        // All whitespace should be rendered exactly "as is".
        this.whitespacePending = true;
        // The characters are emitted unchanged. The flag set above makes the next text item drop
        // its leading spaces and tabs through its first newline.
        emitText(String.valueOf(ws.getWhitespace()));

        // Set the ending position for this item.
        setTextEnd(ws, this.output.length());
    }


    /**
      * Visits the specified generic named content item.<p>
      *
      * Attempting to generate text for regular named content items from
      * within a section is illegal.  An exception is thrown:
      * <b>illegal tag</b>.<p>
      * @param content the named content element to visit
      */
    public void visit(NdNamedContent content) throws NdTemplateException { 
        // Thrown whether or not a handler is set, because plain named content may never appear in
        // a section.
        throw new NdTemplateException(NdStrings.formatOne
            ("IllegalTag", content.getName()));
    }


    /**
      * Visits the specified note content item.<p>
      *
      * Since the section text does not contain note content, no action is
      * performed.
      */
    public void visit(NdNote note) { 
    }


    /**
      * Appends the replacement text for the specified item to the output.
      */
    private void appendReplacement(NdContentElement element)
    throws NdTemplateException {
        setTextStart(element, this.output.length());
        // Replacement text goes through appendOutput, not emitText, so emitText overrides never
        // see it. whitespacePending is left unchanged.
        appendOutput(handler.getReplacementText(element));
        setTextEnd(element, this.output.length());
    }


    /**
      * Visits the specified content container item.<p>
      *
      * The container is handled by the generator's content handler.  If
      * the generator does not provide a handler, then a template exception
      * is thrown.<p>
      * @param container the content container to visit
      * @exception NdTemplateException an unrecoverable exception occurs;
      * an unresolved content container will cause this exception to be
      * thrown
      */
    public void visit(NdContentContainer container)
    throws NdTemplateException { 
        // Without a handler, a section may contain only text, whitespace and notes.
        if (this.handler == null) {
            throw new NdTemplateException
                (NdStrings.getString("IllegalContentContainer"));
        } else {
            // Get the replacement text from the handler.
            appendReplacement(container);
        }
    }    


    /**
      * Visits the specified placeholder item.<p>
      *
      * The placeholder item is handled by the generator's content handler.
      * If a placeholder is encountered when it is illegal to do so, a 
      * template exception is thrown.
      * @param placeholder the placeholder content element to visit
      * @exception NdTemplateException an unrecoverable exception occurs;
      * an unresolved tag will cause this exception to be thrown
      */
    public void visit(NdPlaceholder placeholder) throws NdTemplateException { 
        if (this.handler == null) {
            throw new NdTemplateException
                (NdStrings.getString("IllegalPlaceholder"));
        } else {
            // Get the replacement text from the handler.
            appendReplacement(placeholder);
        }
    }


    /**
      * Visits the specified foreach item.<p>
      *
      * The foreach item is handled by the generator's content handler.  If 
      * the output generator does not provide a handler, then a template 
      * exception is thrown.
      * @param foreach the foreach content element to visit
      * @exception NdTemplateException an unrecoverable exception occurs;
      * an unresolved tag will cause this exception to be thrown
      */
    public void visit(NdForeach foreach) throws NdTemplateException {
        if (this.handler == null) {
            throw new NdTemplateException
                (NdStrings.getString("IllegalForeach"));
        } else {
            // Get the replacement text from the handler.
            appendReplacement(foreach);
        }
    }


    /**
      * Visits the specified list item.<p>
      *
      * The list item is handled by the generator's content handler.  If the
      * output generator does not provide a handler, then a template 
      * exception is thrown.
      * @param list the list content element to visit
      * @exception NdTemplateException an unrecoverable exception occurs;
      * an unresolved tag will cause this exception to be thrown
      */
    public void visit(NdList list) throws NdTemplateException {
        if (this.handler == null) {
            throw new NdTemplateException
                (NdStrings.getString("IllegalList"));
        } else {
            // Get the replacement text from the handler.
            appendReplacement(list);
        }
    }

    public void visit(NdStaticPlaceholder placeholder) throws NdTemplateException {
        if (this.handler == null)
            throw new NdTemplateException(NdStrings.getString("IllegalStaticPlaceholder"));
        appendReplacement(placeholder);
    }

    public void visit(NdIf ifElement) throws NdTemplateException {
        if (this.handler == null)
            throw new NdTemplateException(NdStrings.getString("IllegalIf"));
        appendReplacement(ifElement);
    }
}
