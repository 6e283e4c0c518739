/*
 * Then-branch node: a statements container whose children are the nodes gathered by the inherited
 * getChildNodes. accept dispatches visitors to the overload for this type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class ThenBranch
        extends AbstractSrlStatementsContainer
        implements NdPromSrlThen {

    ThenBranch(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
    }

    public NdPromEntityNode[] getChildren() {
        return getChildNodes();
    }

    public void accept(NdPromSrlObjectModelVisitor visitor)
            throws NdRomException {
        visitor.visit(this);
    }
}
