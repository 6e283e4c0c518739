/*
 * Represents a create statement. It holds a generic type that the node factory builds from the
 * content node, plus an optional initializer from the "structured-initializer" child. Both are
 * resolved lazily. The initializer uses Initializer2.EMPTY_INITIALIZER as its unresolved marker,
 * so a missing initializer can be cached as null. getChildren drops whichever part is null.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class CreateRule extends AbstractPromContentNode implements NdPromSrlCreate {

    private NdPromSrlGenericType srlGenericType = null;
    /**
     * Starts at the sentinel rather than null, because null means the initializer was looked up
     * and is absent.
     */
    private NdPromSrlInitializer srlInitializer = Initializer2.EMPTY_INITIALIZER;

    CreateRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    @Override
    public NdPromSrlGenericType getSrlGenericType() {
        if (this.srlGenericType == null) {
            this.srlGenericType = SrlNodeFactory.createGenericType(node(),
                    this);
        }
        return this.srlGenericType;
    }

    @Override
    public NdPromSrlInitializer getSrlInitializer() {
        // Once resolved, either to null or to a real initializer, the field no longer equals the
        // sentinel, so the child lookup runs at most once.
        if (this.srlInitializer == Initializer2.EMPTY_INITIALIZER) {
            NdNamedContent initializerContainer = node().getChildByName(
                    "structured-initializer");

            this.srlInitializer = (initializerContainer != null) ?
                    new Initializer2(initializerContainer, this) : null;
        }
        return this.srlInitializer;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        // removeNullNodes filters out an absent initializer, so a create without one reports only
        // its type.
        return SrlNodeFactory.removeNullNodes(new NdPromEntityNode[] {
                getSrlGenericType(), getSrlInitializer() });
    }

    @Override
    public int getStatementType() {
        return 2;
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
