// Stand-in for the rule engine's NdStringRuleBaseResource: a rule base held in memory.
package com.quarilix.engines.rules;

public class NdStringRuleBaseResource extends NdDefRuleBaseResource
{
    public NdStringRuleBaseResource()
    {
        setReader(new StringArrayReader(new String[0]));
        setWriter(new ClassNameWriter());
    }

    public NdStringRuleBaseResource(String text) throws NdResourceException
    {
        this();
        setText(text);
    }
}
