/*
 * Represents a call that serves both as an expression and as a statement. It reads a functional
 * item name as text from the "functional-item-name" child and a list of generic arguments that the
 * node factory builds from its content. Both are built on first request and cached. The arguments
 * are kept in a Vector and copied into a fresh array on each request, and that array is also what
 * getChildren returns.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.util.Vector;

class CallRule extends AbstractPromContentNode implements NdPromSrlCall {

    private String functionalItemName = null;
    /**
     * Raw Vector of generic arguments from SrlNodeFactory.createArguments; null until first
     * requested.
     */
    private Vector srlGenericArgs = null;

    CallRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    @Override
    public String getFunctionalItemName() {
        if (this.functionalItemName == null) {
            NdNamedContent functionalItemNameContainer = node().getChildByName(
                    "functional-item-name");

            this.functionalItemName = SrlNodeFactory.generateText(functionalItemNameContainer);
        }
        return this.functionalItemName;
    }

    @Override
    public NdPromSrlGenericArg[] getSrlGenericArgs() {
        if (this.srlGenericArgs == null) {
            // The factory receives the whole content node, the argument 1, and this node as parent
            // of the arguments it creates.
            this.srlGenericArgs = SrlNodeFactory.createArguments(node(),
                    1, this);
        }

        // A new array on each call keeps callers from altering the cached list. When the Vector is
        // empty, the result is an empty array, not null.
        NdPromSrlGenericArg[] genericArgs = new NdPromSrlGenericArg[this.srlGenericArgs.size()];
        this.srlGenericArgs.copyInto(genericArgs);
        return genericArgs;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        return getSrlGenericArgs();
    }

    @Override
    public int getExpressionType() {
        return 5;
    }

    @Override
    public int getStatementType() {
        return 16;
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
