// Stand-in for the rule engine's NdRuleflowResource: a resource holding a ruleflow; it keeps its text and reads no
// ruleflow block from it.
package com.quarilix.engines.flow;

import com.quarilix.engines.rules.NdDefResource;
import com.quarilix.objects.flow.NdRuleflowBlock;

public class NdRuleflowResource extends NdDefResource
{
    public NdRuleflowResource()
    {
    }

    /**
     * The stand-in reads no block from the resource's text, so this is null.
     */
    public NdRuleflowBlock getBlock()
    {
        return null;
    }
}
