package com.quarilix.template.engine;

/**
 * The producer of text into which a content tree is expanded.
 */
public interface TextWriter
{
    /**
     * Writes the specified string.
     */
    public TextWriter write(String text);

    /**
     * Returns the text written so far.
     */
    public String readText();

    /**
     * Called when a content element is entered.
     */
    public void enterElement(NdContentElement element);

    /**
     * Called when a content element is left.
     */
    public void exitElement(NdContentElement element);

    /**
     * Returns the character used for indentation.
     */
    public char getIndentChar();

    /**
     * Returns the buffer into which the tree is being expanded.
     */
    public StringBuffer getBuffer();

    /**
     * Returns the current indentation level.
     */
    public int getIndentLevel();
}
