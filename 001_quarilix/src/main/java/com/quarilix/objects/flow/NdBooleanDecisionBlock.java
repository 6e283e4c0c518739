/*
 * Holds parallel vectors of test strings and branch flows. Nothing checks that their sizes match,
 * so whoever builds one must keep them aligned by index.
 */
package com.quarilix.objects.flow;

import java.util.Vector;

/**
 * A block that runs the first of its branches whose test holds; the tests and branches go by the
 * same index.
 */
public class NdBooleanDecisionBlock extends NdBlock
{
    private final Vector tests;
    private final Vector branches;

    public NdBooleanDecisionBlock(String name, String comment, Vector tests, Vector branches)
    {
        super(name, comment);
        this.tests = tests;
        this.branches = branches;
    }

    /**
     * The test expressions, as strings.
     */
    public Vector getTests()
    {
        return tests;
    }

    /**
     * The {@link NdFlow}s of the branches.
     */
    public Vector getBranches()
    {
        return branches;
    }
}
