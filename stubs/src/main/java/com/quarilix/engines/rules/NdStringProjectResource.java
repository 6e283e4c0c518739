// Stand-in for the rule engine's NdStringProjectResource: a project held in memory.
package com.quarilix.engines.rules;

public class NdStringProjectResource extends NdDefProjectResource
{
    public NdStringProjectResource()
    {
        setWriter(new ClassNameWriter());
    }
}
