// Stand-in for the rule engine's NdStringComClassProviderResource: a Com class provider resource held in memory;
// what it saves is kept by its writer.
package com.quarilix.engines.rules.com;

import com.quarilix.engines.rules.ClassNameWriter;

public class NdStringComClassProviderResource extends NdDefComClassProviderResource
{
    public NdStringComClassProviderResource()
    {
        setWriter(new ClassNameWriter());
    }
}
