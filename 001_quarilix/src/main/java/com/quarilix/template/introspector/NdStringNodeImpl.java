package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;

/**
 * A simple instance node carrying a string that is fixed at construction and may be null.
 */
public class NdStringNodeImpl
    extends NdSimpleInstanceNodeImpl
    implements NdStringNode
{
    private String string;

    /**
     * Creates an instance of NdStringNode.
     *
     * @param instance instance this node corresponds to.
     * @param string string this node corresponds to. 
     */

    public NdStringNodeImpl(NdRmaInstance instance, String string)
    {
        super(instance);
        this.string = string;
    }

    /**
     * Returns the string.
     *
     * @return string.
     */

    public String getString()
    {
        return string;
    }

    public Object clone()
    {
        // The superclass clone keeps this runtime class, so the cast succeeds.
        return (NdStringNodeImpl)super.clone();
    }
}
