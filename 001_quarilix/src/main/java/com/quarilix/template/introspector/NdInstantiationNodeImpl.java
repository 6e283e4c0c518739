/*
 * Node for an Instantiation element. It reports itself as an instantiation and not a list, and
 * returns null for both value options and allowed instantiation values. Construction passes the
 * element and runtime instance unchanged to the abstract instance node base.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdTemplateException;

/** 
 * Specialization of Layout item node for Instantiations
 *
 */

public class NdInstantiationNodeImpl extends NdAbstractInstanceNodeImpl
    implements NdInstantiationNode
{
    NdInstantiationNodeImpl(NdInstantiation inst, NdRmaInstance instance) throws NdTemplateException
    {
        super(inst, instance);
    }

    /** @return true */
    public boolean isInstantiation()
    {
        return true;
    }

    /** @return false */
    public boolean isList()
    {
        return false;
    }

    /** @return null */
    public String[] getValueOptions()
    {
        return null;
    }

    /** @return null */
    protected String[] getAllowedInstantiationValues()
    {
        return null;
    }

    public Object clone()
    {
        // Narrows the base class copy to the node interface; this class adds no fields that need
        // copying.
        return (NdInstantiationNode)super.clone();
    }
}
