/*
 * Return statement node holding at most one expression, taken from the first element of the
 * underlying content by the inherited lookup. A return whose content has no elements has no
 * expression.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class ReturnStatement
        extends SingleExpressionNode
        implements NdPromSrlReturn {

    ReturnStatement(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    public NdPromEntityNode[] getChildren() {
        return getExpressionChildren();
    }

    public int getStatementType() {
        return 11;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
