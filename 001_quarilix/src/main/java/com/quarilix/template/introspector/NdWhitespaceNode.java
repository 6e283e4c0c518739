package com.quarilix.template.introspector;

/**
* An interface implemented by objects representing nodes in the
* introspection tree which represent whitespace text in a template.
**/
public interface NdWhitespaceNode extends NdInstanceElementNode {
    /**
     * Returns the character for the placeholder.
     **/
    public char getWhitespace();
}
