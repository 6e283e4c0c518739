/*
 * Instance node whose value options are always a fresh empty array, replacing the base class's
 * allocation. Both constructors hand everything to the base: one with a null list node, the other
 * with the owning list node.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;

/**
 * An instantiation node that does not 'dive' recursively to populate
 * its children.
 *
 */

public class NdShallowInstanceNodeImpl extends NdInstanceNodeImpl
{
    protected NdShallowInstanceNodeImpl(NdInstantiationElement inst, NdRmaInstance instance) 
        throws NdTemplateException
    {
        // There is no owning list node, so the base receives null in its place.
        super(inst,null,instance);
    }

    protected NdShallowInstanceNodeImpl(NdInstantiationElement inst, NdAbstractInstanceListNode listNode,
                                        NdRmaInstance instance) 
        throws NdTemplateException
    {
        super(inst,listNode,instance);
    }

    /** allocate an empty array of value options */
    protected String[] allocateValueOptions(NdInstantiationElement ele, NdAbstractInstanceListNode node)
    {
        // Both arguments are ignored; each call returns a new zero-length array, never null.
        return new String[0];
    }

    public Object clone()
    {
        return (NdShallowInstanceNodeImpl)super.clone();
    }
}
