// Stand-in for the rule engine's StringArrayReader: a reader that gives the lines it holds whatever the location.
package com.quarilix.engines.rules;

public class StringArrayReader extends NdDefResourceReader
{
    private String[] lines;

    public StringArrayReader(String[] lines)
    {
        this.lines = lines;
    }

    public String readString(NdResource target, String location) throws NdResourceException
    {
        return joinLines(lines);
    }

    public String[] readLines(NdResource target, String location) throws NdResourceException
    {
        return lines.clone();
    }
}
