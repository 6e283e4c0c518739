/*
 * The base of every block kind, holding the name and comment they share. Both are fixed at
 * construction, with no null check.
 */
package com.quarilix.objects.flow;

/**
 * A block of a ruleflow, the unit its flows are made of.
 */
public abstract class NdBlock
{
    private final String name;
    private final String comment;

    protected NdBlock(String name, String comment)
    {
        this.name = name;
        this.comment = comment;
    }

    public String getName()
    {
        return name;
    }

    public String getComment()
    {
        return comment;
    }
}
