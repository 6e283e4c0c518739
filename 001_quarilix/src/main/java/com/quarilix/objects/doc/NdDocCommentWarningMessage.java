/*
 * An immutable pair of a line number and a message text, made by the parser only when warnings are
 * reported.
 */
package com.quarilix.objects.doc;

/**
 * A fault found in a documentation comment, on one of its lines (counted from 1).
 */
public class NdDocCommentWarningMessage
{
    private final int line;
    private final String text;

    NdDocCommentWarningMessage(int line, String text)
    {
        this.line = line;
        this.text = text;
    }

    public int getLine()
    {
        return line;
    }

    public String getText()
    {
        return text;
    }
}
