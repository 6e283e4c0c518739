// Stand-in for the rule engine's ClassNameWriter: a writer that keeps the lines written to it.
package com.quarilix.engines.rules;

public class ClassNameWriter extends NdDefResourceWriter
{
    private String[] writtenLines = new String[0];

    public void writeLines(NdResource res, String location, String[] lines) throws NdResourceException
    {
        writtenLines = lines.clone();
    }

    public void writeString(NdResource res, String location, String content) throws NdResourceException
    {
        writtenLines = NdDefResourceReader.splitLines(content);
    }

    public String[] getWrittenLines()
    {
        return writtenLines;
    }

    /**
     * The lines written by a class provider resource name its classes.
     */
    public String[] getClassNames()
    {
        return writtenLines;
    }
}
