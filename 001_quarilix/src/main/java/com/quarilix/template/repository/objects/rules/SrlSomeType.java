/*
 * Exposes a plain type node's name and its some flag. The name is generated afresh on each call,
 * and the flag is read from and written to the node's attribute, so nothing is cached.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromTextContent;

/**
 * A plain type: the type name is the text of the "type" element, and its "some" attribute tells
 * whether it was declared with some.
 */
class SrlSomeType extends PromTextContent implements NdPromSrlTypeContent, NdPromSrlType {

    SrlSomeType(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
    }

    public String getName() {
        try {
            return generate();
        } catch (NdRomException e) {
            // Rethrown unchecked because getName declares no exceptions.
            throw new NdRomRuntimeException(e);
        }
    }

    public boolean getSome() {
        // A missing attribute reads as false.
        return getBooleanAttribute("some", false);
    }

    public void setSome(boolean some) {
        setBooleanAttribute("some", some);
    }

    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[0];
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
