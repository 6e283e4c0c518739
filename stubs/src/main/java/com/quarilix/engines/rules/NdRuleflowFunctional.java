// Stand-in for the rule engine's NdRuleflowFunctional: the stand-in gives a ruleflow's functional the ruleflow's own
// name, read-only or not.
package com.quarilix.engines.rules;

public final class NdRuleflowFunctional
{
    private NdRuleflowFunctional()
    {
    }

    public static String getRuleflowFunctionalName(String name, boolean readOnly)
    {
        return name;
    }
}
