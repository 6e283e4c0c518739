// Stand-in for the rule engine's RuleTokenizer: holds the agent and the rule base text a parser reads.
package com.quarilix.engines.rules;

public class RuleTokenizer
{
    private NdRuleAgent agent;
    private NdRuleBaseResource resource;

    public RuleTokenizer(NdRuleAgent agent, NdRuleBaseResource resource)
    {
        this.agent = agent;
        this.resource = resource;
    }

    public String getText()
    {
        return resource.getText();
    }
}
