/*
 * Makes an instantiation list report isSelection as true; everything else comes from
 * NdInstantiationList.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdReference;

public class NdSelectableInstantiationList extends NdInstantiationList
{
    public NdSelectableInstantiationList (NdReference definitionReference)
    {
        super (definitionReference);
    }
    
    public boolean isSelection ()
    {
        return (true);
    }
}
