// Stand-in for the rule engine's BooleanInitRule: a rule base of an agent; it keeps its resource and source text and
// holds no compiled items.
package com.quarilix.engines.rules;

import java.io.File;

public class BooleanInitRule
{
    private NdRuleAgent agent;
    private NdRuleBaseResource resource;
    private String source;

    public BooleanInitRule(NdRuleAgent agent, NdRuleBaseResource resource) throws NdResourceException
    {
        this.agent = agent;
        this.resource = resource;
    }

    public NdRuleBaseResource getResource()
    {
        return resource;
    }

    public String getLocation()
    {
        return resource.getLocation();
    }

    public String getFileName()
    {
        String location = getLocation();
        return location == null ? null : new File(location).getName();
    }

    /**
     * Replaces the text the rule base is read from; until set, that is its resource's text.
     */
    public void setSource(String source) throws NdResourceException
    {
        this.source = source;
    }

    public String getSource()
    {
        return source != null ? source : resource.getText();
    }

    /**
     * Nothing is compiled, so the rule base holds no items.
     */
    public NdNamedItem[] getItems()
    {
        return new NdNamedItem[0];
    }

    public boolean isHidden()
    {
        return false;
    }
}
