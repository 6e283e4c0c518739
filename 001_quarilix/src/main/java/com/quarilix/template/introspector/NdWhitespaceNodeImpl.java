package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;
import com.quarilix.template.engine.NdWhitespace;

/**
* An object representing a whitespace specification.
**/
public class NdWhitespaceNodeImpl extends NdSimpleInstanceNodeImpl implements NdWhitespaceNode{
    private final char whitespace;

    /**
     * Public constructor
     **/
    public NdWhitespaceNodeImpl(NdRmaInstance instance, NdWhitespace nde) {
        super(instance);
        // Read once at construction; later changes to the element are not reflected.
        whitespace = nde.getWhitespace();
    }

    /**
     * Returns the character for the placeholder.
     **/
    public char getWhitespace() {
        return whitespace;
    }

    /**
     * Returns a clone of this instance.
     **/
    public Object clone() {
        return (NdWhitespaceNode)super.clone();
    }
}
