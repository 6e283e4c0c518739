// Stand-in for the rule engine's NdStringXmlClassProviderResource: an XML class provider resource held in memory; what it saves is kept by its writer.
package com.quarilix.engines.rules.xml;

public class NdStringXmlClassProviderResource extends NdDefXmlClassProviderResource
{
    public NdStringXmlClassProviderResource()
    {
        setWriter(new com.quarilix.engines.rules.ClassNameWriter());
    }
}
