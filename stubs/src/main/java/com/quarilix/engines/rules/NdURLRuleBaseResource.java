// Stand-in for the rule engine's NdURLRuleBaseResource: a rule base read from a URL.
package com.quarilix.engines.rules;

public class NdURLRuleBaseResource extends NdDefRuleBaseResource
{
    public NdURLRuleBaseResource()
    {
    }
}
