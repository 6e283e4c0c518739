/*
 * Names a ruleflow by string only; nothing here resolves the name to a ruleflow.
 */
package com.quarilix.objects.flow;

/**
 * A reference to a ruleflow by its name.
 */
public class NdRuleflowReference
{
    private final String ruleflowName;

    public NdRuleflowReference(String ruleflowName)
    {
        this.ruleflowName = ruleflowName;
    }

    public String getRuleflowName()
    {
        return ruleflowName;
    }
}
