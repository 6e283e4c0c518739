package com.quarilix.template.introspector;

/**
 * A node that holds a string.
 */

public interface NdStringNode
    extends NdInstanceElementNode
{
    /**
     * Returns the string.
     *
     * @return string.
     */

    public String getString();
}
