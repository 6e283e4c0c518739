/*
 * The top block of a ruleflow, holding its variables, events, abort expression and main flow.
 * Nested blocks live in that flow's vector of blocks.
 */
package com.quarilix.objects.flow;

import java.util.Vector;

/**
 * A ruleflow as a whole: its variables, the events it can be ended by, the expression that aborts
 * it and its flow.
 */
public class NdRuleflowBlock extends NdBlock
{
    private final Vector variables;
    private final Vector ruleflowEvents;
    private final String abortExpression;
    private final NdFlow flow;

    public NdRuleflowBlock(String name, String comment, Vector variables, Vector ruleflowEvents, String abortExpression,
        NdFlow flow)
    {
        super(name, comment);
        this.variables = variables;
        this.ruleflowEvents = ruleflowEvents;
        this.abortExpression = abortExpression;
        this.flow = flow;
    }

    /**
     * The {@link FlowVariable}s of the ruleflow.
     */
    public Vector getVariables()
    {
        return variables;
    }

    /**
     * The {@link NdFlowEvent}s of the ruleflow.
     */
    public Vector getRuleflowEvents()
    {
        return ruleflowEvents;
    }

    /**
     * Returned as the text given, not evaluated.
     */
    public String getAbortExpression()
    {
        return abortExpression;
    }

    public NdFlow getFlow()
    {
        return flow;
    }
}
