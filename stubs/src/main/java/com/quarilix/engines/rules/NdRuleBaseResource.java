// Stand-in for the rule engine's NdRuleBaseResource: a resource that holds the text of a rule base.
package com.quarilix.engines.rules;

public interface NdRuleBaseResource extends NdResource
{
    String getText();

    void setText(String text) throws NdResourceException;
}
