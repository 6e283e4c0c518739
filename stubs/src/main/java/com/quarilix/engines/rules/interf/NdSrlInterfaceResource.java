// Stand-in for the rule engine's NdSrlInterfaceResource: a resource holding the question sets of a rule project; it
// keeps its text and reads no interface from it.
package com.quarilix.engines.rules.interf;

import com.quarilix.engines.rules.NdDefResource;

public class NdSrlInterfaceResource extends NdDefResource
{
    public NdSrlInterfaceResource()
    {
    }

    /**
     * The stand-in reads no interface from the resource's text, so this is null.
     */
    public NdSrlInterface getSrlInterface()
    {
        return null;
    }
}
