/*
 * Links a block to another ruleflow through a name-only reference, stored as given; the target is
 * not resolved here.
 */
package com.quarilix.objects.flow;

/**
 * A block that runs another ruleflow.
 */
public class NdSubprocessBlock extends NdBlock
{
    private final NdRuleflowReference ruleflowReference;

    public NdSubprocessBlock(String name, String comment, NdRuleflowReference ruleflowReference)
    {
        super(name, comment);
        this.ruleflowReference = ruleflowReference;
    }

    public NdRuleflowReference getRuleflowReference()
    {
        return ruleflowReference;
    }
}
