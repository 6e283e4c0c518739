// Stand-in for the rule engine's NdCobolStringXmlClassProviderResource: a COBOL XML class provider resource held in
// memory; what it saves is kept by its writer.
package com.quarilix.engines.rules.cobol;

import com.quarilix.engines.rules.ClassNameWriter;

public class NdCobolStringXmlClassProviderResource extends NdCobolFileXmlClassProviderResource
{
    public NdCobolStringXmlClassProviderResource()
    {
        setWriter(new ClassNameWriter());
    }
}
