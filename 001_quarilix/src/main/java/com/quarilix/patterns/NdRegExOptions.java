/*
 * Holds the two flags that NdRegularExpression reads when it compiles an expression. Changing them
 * afterwards does not alter an expression already compiled.
 */
package com.quarilix.patterns;

/**
 * How a regular expression matches: with or without regard to case, and whether
 * <code>^</code> and <code>$</code> match at each line (multi-line) or only at the ends of the
 * text.
 */
public class NdRegExOptions
{
    private boolean caseSensitive;
    private boolean multiLine;

    public NdRegExOptions(boolean caseSensitive, boolean multiLine)
    {
        this.caseSensitive = caseSensitive;
        this.multiLine = multiLine;
    }

    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Multi-line mode has no setter, so it stays as given to the constructor.
     */
    public boolean isMultiLine()
    {
        return multiLine;
    }
}
