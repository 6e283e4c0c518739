/*
 * Models the available modifier as a unary expression that reports its own fixed expression type
 * code and sends visitors to the NdPromSrlAvailable overload.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * The available modifier applied to its operand expression.
 */
class SrlAvailable extends UnaryExpression implements NdPromSrlAvailable {

    SrlAvailable(NdNamedContent content, NdPromEntityNode parent) {
        super(content, parent);
    }

    public int getExpressionType() {
        return 29;
    }

    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
