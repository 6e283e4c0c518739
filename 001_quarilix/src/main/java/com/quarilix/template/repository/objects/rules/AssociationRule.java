/*
 * Represents an association with a from side and a to side. Each side is read from a named child
 * of the content node, "assoc-from" or "assoc-to", and wrapped on first access. Both wrappers are
 * cached, so repeated calls and getChildren return the same objects. getChildren lists the from
 * side before the to side, which sets the order a traversal reaches them.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class AssociationRule extends AbstractPromContentNode implements NdPromSrlAssociationContent,
        NdPromSrlAssociation
{
    private NdPromSrlAssociationFrom srlAssociationFrom = null;
    private NdPromSrlAssociationTo srlAssociationTo = null;

    AssociationRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    @Override
    public NdPromSrlAssociationFrom getSrlAssociationFrom() {
        // Built once. The wrapper takes this node as its parent, so moving up from the from side
        // leads back here.
        if (this.srlAssociationFrom == null) {
            NdNamedContent associationFromContainer = node().getChildByName(
                    "assoc-from");

            this.srlAssociationFrom = new AssociationFromRule(associationFromContainer, this);
        }
        return this.srlAssociationFrom;
    }

    @Override
    public NdPromSrlAssociationTo getSrlAssociationTo() {
        if (this.srlAssociationTo == null) {
            NdNamedContent associationToContainer = node().getChildByName(
                    "assoc-to");

            this.srlAssociationTo = new AssociationToRule(associationToContainer, this);
        }
        return this.srlAssociationTo;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        // Calling both getters here forces lazy creation, so the returned array is built from both
        // getters' results.
        return new NdPromEntityNode[] { getSrlAssociationFrom(), getSrlAssociationTo() };
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
