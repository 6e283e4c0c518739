// Stand-in for the rule engine's NdFileRuleBaseResource: a rule base kept in a file.
package com.quarilix.engines.rules;

public class NdFileRuleBaseResource extends NdDefRuleBaseResource implements NdFileResource
{
    public NdFileRuleBaseResource()
    {
    }
}
