// Stand-in for the rule engine's NdDefRuleBaseResource: a rule base resource that keeps its text as lines.
package com.quarilix.engines.rules;

public class NdDefRuleBaseResource extends NdDefResource implements NdRuleBaseResource
{
    public NdDefRuleBaseResource()
    {
    }

    public String getText()
    {
        return NdDefResourceReader.joinLines(getLines());
    }

    public void setText(String text) throws NdResourceException
    {
        setLines(NdDefResourceReader.splitLines(text));
    }
}
