/*
 * Abstract base class for unary expression nodes. The only child is the single operand expression
 * found by the inherited lookup, present when the content has any elements.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;

abstract class UnaryExpression
        extends SingleExpressionNode
        implements NdPromSrlUnaryExpression {

    UnaryExpression(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    public NdPromEntityNode[] getChildren() {
        return getExpressionChildren();
    }
}
