/*
 * Collects the binding descriptors of a cell group, inheriting the static or dynamic type check
 * from its superclass.
 */
package com.quarilix.template.metaphor;

/**
* A Descriptor for the bindings of a cell group
**/
public class NdDecisionMetaphorCellGroupBindingsDescriptor extends NdDecisionMetaphorCellGroupTypeDescriptor {
    private NdDecisionMetaphorBindingDescriptor[] bindings;

    public NdDecisionMetaphorBindingDescriptor[] getBindings() {
        return bindings;
    }

    public void addBinding(NdDecisionMetaphorBindingDescriptor binding) {
        // Grows the array by one on each call and copies the old entries: with two bindings, a new
        // array of three is made and the new binding lands at index 2. Before the first add or
        // set, getBindings returns null.
        NdDecisionMetaphorBindingDescriptor[] tmp = new NdDecisionMetaphorBindingDescriptor[this.bindings == null ? 1 : this.bindings.length + 1];

        if (this.bindings != null) {
            System.arraycopy(this.bindings, 0, tmp, 0, this.bindings.length);
        }
        tmp[tmp.length - 1] = binding;
        this.bindings = tmp;
    }

    public void setBindings(NdDecisionMetaphorBindingDescriptor[] bindings) {
        this.bindings = bindings;
    }
}
