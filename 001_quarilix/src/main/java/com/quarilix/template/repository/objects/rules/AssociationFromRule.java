/*
 * Wraps the "assoc-from" part of an association as a generic-type container. Its generic type
 * nodes are its children, and visitors go to the matching visit overload.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class AssociationFromRule extends GenericTypeContainer implements NdPromSrlAssociationFrom {

    AssociationFromRule(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        // Children come straight from the inherited generic type nodes, so a traversal follows
        // their order.
        return getGenericTypeNodes();
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
