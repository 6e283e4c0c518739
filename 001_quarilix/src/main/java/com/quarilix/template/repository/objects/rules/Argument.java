/*
 * Argument node wrapping at most one expression, which the inherited single-expression lookup
 * builds from the first element of the underlying content. getChildren returns that expression
 * when there is one, and accept calls the visitor's overload for this type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class Argument
        extends SingleExpressionNode
        implements NdPromSrlArg {

    Argument(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    public NdPromEntityNode[] getChildren() {
        return getExpressionChildren();
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
