/*
 * Simple instance node that holds an NdError given at construction and returns it unchanged. Its
 * clone only narrows the type of the superclass clone.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;

public class NdErrorNodeImpl extends NdSimpleInstanceNodeImpl implements NdErrorNode {
    
    private NdError error;

    public NdErrorNodeImpl(NdRmaInstance instance,NdError error) {
        super(instance);
        this.error = error;
    }
    
    public NdError getError() {
        return error;
    }

    public Object clone() {
        NdErrorNode clone = (NdErrorNode)super.clone();
        return clone;
    }
    
}
