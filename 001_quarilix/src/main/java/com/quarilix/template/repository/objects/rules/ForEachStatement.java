/*
 * For-each statement node built from four parts of the underlying content: a generic type, an
 * optional "structured-collection" child, an optional "structured-constraint" child and a "do"
 * child. Each accessor builds its part once and caches it. getChildren calls all four accessors
 * and passes the results through removeNullNodes, so absent optional parts are left out.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class ForEachStatement extends AbstractPromContentNode implements NdPromSrlForEach {

    ForEachStatement(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    private NdPromSrlDo doBlock = null;
    private NdPromSrlGenericType genericType = null;
    /**
     * EMPTY_COLLECTION marks the collection as not yet looked up. A later null therefore records
     * that the child is absent, and the lookup is not repeated.
     */
    private NdPromSrlCollection collection = CollectionNode2.EMPTY_COLLECTION;
    /**
     * Same sentinel scheme as the collection: NULL_CONSTRAINT means unread, and null means the
     * child is absent.
     */
    private NdPromSrlConstraint constraint = SrlConstraint.NULL_CONSTRAINT;

    public NdPromSrlGenericType getSrlGenericType() {
        if (genericType == null)
            genericType = SrlNodeFactory.createGenericType(node(), this);

        return genericType;
    }

    public NdPromSrlCollection getSrlCollection() {
        if (collection == CollectionNode2.EMPTY_COLLECTION) {
            NdNamedContent childCollection = node().getChildByName("structured-collection");
            collection = childCollection != null ? new CollectionNode2(childCollection, this) : null;
        }
        return collection;
    }

    public NdPromSrlConstraint getSrlConstraint() {
        if (constraint == SrlConstraint.NULL_CONSTRAINT) {
            NdNamedContent childCon = node().getChildByName("structured-constraint");
            constraint = childCon != null ? new SrlConstraint(childCon, this) : null;
        }
        return constraint;
    }

    public NdPromSrlDo getSrlDo() {
        if (doBlock == null) {
            NdNamedContent doNode = node().getChildByName("do");
            doBlock = new DoStatement(doNode, this);
        }
        return doBlock;
    }

    public NdPromEntityNode[] getChildren() {
        NdPromSrlGenericType t = getSrlGenericType();
        NdPromSrlCollection c = getSrlCollection();
        NdPromSrlConstraint ct = getSrlConstraint();
        NdPromSrlDo dt = getSrlDo();
        return SrlNodeFactory.removeNullNodes(new NdPromEntityNode[]{t, c, ct, dt});
    }

    public int getStatementType() {
        return 4;
    }

    public void accept(NdPromSrlObjectModelVisitor v) throws NdRomException {
        v.visit(this);
    }

}
