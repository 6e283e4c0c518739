// Stand-in for the rule engine's NdStringRuleflowResource: a ruleflow resource held in memory; what it saves is kept by
// its writer.
package com.quarilix.engines.flow;

import com.quarilix.engines.rules.ClassNameWriter;

public class NdStringRuleflowResource extends NdRuleflowResource
{
    public NdStringRuleflowResource()
    {
        setWriter(new ClassNameWriter());
    }
}
