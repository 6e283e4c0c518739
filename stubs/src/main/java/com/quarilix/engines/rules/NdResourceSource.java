// Stand-in for the rule engine's NdResourceSource: the lines of a resource's text and where they came from.
package com.quarilix.engines.rules;

public class NdResourceSource
{
    private String[] sourceLines;
    private String sourceDescription;

    public NdResourceSource(String[] sourceLines, String sourceDescription)
    {
        this.sourceLines = sourceLines;
        this.sourceDescription = sourceDescription;
    }

    public NdResourceSource(String text, String sourceDescription)
    {
        this(convertToStringList(text), sourceDescription);
    }

    /**
     * Splits a text into its lines; null gives none.
     */
    public static String[] convertToStringList(String text)
    {
        return text == null ? new String[0] : NdDefResourceReader.splitLines(text);
    }

    public String[] getSourceLines()
    {
        return sourceLines;
    }

    public String getSourceDescription()
    {
        return sourceDescription;
    }
}
