/*
 * Wraps a vector of blocks, which is stored and returned as given, not copied.
 */
package com.quarilix.objects.flow;

import java.util.Vector;

/**
 * A sequence of blocks, run in order.
 */
public class NdFlow
{
    private final Vector blocks;

    public NdFlow(Vector blocks)
    {
        this.blocks = blocks;
    }

    /**
     * The {@link NdBlock}s in order.
     */
    public Vector getBlocks()
    {
        return blocks;
    }
}
