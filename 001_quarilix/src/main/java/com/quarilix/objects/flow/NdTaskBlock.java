/*
 * Pairs a block's name and comment with the implementation item that describes what it calls,
 * stored as given.
 */
package com.quarilix.objects.flow;

/**
 * A block that runs an implementation item.
 */
public class NdTaskBlock extends NdBlock
{
    private final ImplementationItem implementationItem;

    public NdTaskBlock(String name, String comment, ImplementationItem implementationItem)
    {
        super(name, comment);
        this.implementationItem = implementationItem;
    }

    public ImplementationItem getImplementationItem()
    {
        return implementationItem;
    }
}
