// Stand-in for the rule engine's NdSourcePosition: a range of a source text.
package com.quarilix.engines.rules;

public class NdSourcePosition
{
    private int begIndex;
    private int endIndex;
    private String sourceText;

    public NdSourcePosition(int begIndex, int endIndex, String sourceText)
    {
        this.begIndex = begIndex;
        this.endIndex = endIndex;
        this.sourceText = sourceText;
    }

    public int getBegIndex()
    {
        return begIndex;
    }

    public int getEndIndex()
    {
        return endIndex;
    }

    public String getSourceText()
    {
        return sourceText;
    }
}
