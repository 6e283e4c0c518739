// Stand-in for the rule engine's NdStringClassProviderContainerResource: a class provider container read by the
// project as a string resource.
package com.quarilix.engines.rules;

public class NdStringClassProviderContainerResource extends NdDefClassProviderContainerResource
{
    public NdStringClassProviderContainerResource()
    {
        setWriter(new ClassNameWriter());
    }
}
