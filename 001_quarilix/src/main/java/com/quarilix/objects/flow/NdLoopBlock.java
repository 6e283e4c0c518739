/*
 * Holds the parts of a loop as data only: the variables, the initialize assignments, a test
 * string, the modify assignments and the body flow. Nothing is evaluated or run in this class.
 */
package com.quarilix.objects.flow;

import java.util.Vector;

/**
 * A block that runs its flow while its test holds: its variables are initialized first and
 * modified after each run of the flow.
 */
public class NdLoopBlock extends NdBlock
{
    private final Vector loopVariables;
    private final Vector initializeAssignments;
    private final String test;
    private final Vector modifyAssignments;
    private final NdFlow flow;

    /**
     * No argument is checked or copied; the vectors and the flow are stored as given.
     */
    public NdLoopBlock(String name, String comment, Vector loopVariables, Vector initializeAssignments, String test,
        Vector modifyAssignments, NdFlow flow)
    {
        super(name, comment);
        this.loopVariables = loopVariables;
        this.initializeAssignments = initializeAssignments;
        this.test = test;
        this.modifyAssignments = modifyAssignments;
        this.flow = flow;
    }

    /**
     * The {@link FlowVariable}s of the loop.
     */
    public Vector getLoopVariables()
    {
        return loopVariables;
    }

    /**
     * The {@link ValueAssignment}s made before the loop.
     */
    public Vector getInitializeAssignments()
    {
        return initializeAssignments;
    }

    /**
     * The test as expression text, not evaluated here.
     */
    public String getTest()
    {
        return test;
    }

    /**
     * The {@link ValueAssignment}s made after each run of the flow.
     */
    public Vector getModifyAssignments()
    {
        return modifyAssignments;
    }

    public NdFlow getFlow()
    {
        return flow;
    }
}
