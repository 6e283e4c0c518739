/*
 * Represents the while test of a loop in the rule object model; the expression handling comes from
 * SingleExpressionNode, and accept sends the node to the visitor's overload for while tests.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

/**
 * The while test of a loop; its only child is the tested expression.
 */
class WhileRule extends SingleExpressionNode implements NdPromSrlWhile {

    WhileRule(NdNamedContent content, NdPromEntityNode node) {
	super(content, node);
    }

    public NdPromEntityNode[] getChildren() {
	return getExpressionChildren();
    }

    public void accept(NdPromSrlObjectModelVisitor visitor)
	throws NdRomException {
	visitor.visit(this);
    }
}
