/*
 * Holds a single binding value as a string, starting as the empty string.
 */
package com.quarilix.template.metaphor;

/**
* A Descriptor for a binding
**/
public class NdDecisionMetaphorBindingDescriptor {
    private String value = "";

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
