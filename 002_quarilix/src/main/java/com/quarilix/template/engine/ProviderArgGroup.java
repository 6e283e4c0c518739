/*
 * Holds a named group of NdProviderStaticArg values in insertion order, with a flag for whether
 * the group is optional. getArguments returns the group's own vector, so changes made through it
 * change the group.
 */
package com.quarilix.template.engine;

import java.util.Vector;

class ProviderArgGroup {
    private String name;
    private boolean optional;
    private Vector arguments;

    ProviderArgGroup(String name, boolean optional) {
        this.name = name;
        this.optional = optional;
        arguments = new Vector();
    }

    String getName() {
        return name;
    }

    boolean isOptional() {
        return optional;
    }

    void addArgument(NdProviderStaticArg arg) {
        arguments.addElement(arg);
    }

    Vector getArguments() {
        return arguments;
    }
}
