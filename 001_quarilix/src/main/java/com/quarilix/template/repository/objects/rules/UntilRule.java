/*
 * Wraps the single expression of an until clause, reporting its children through
 * SingleExpressionNode's getExpressionChildren and dispatching itself to visitors.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class UntilRule extends SingleExpressionNode implements NdPromSrlUntil {
    
    UntilRule(NdNamedContent content, NdPromEntityNode node) {
	super(content, node);
    }
    
    @Override
    public NdPromEntityNode[] getChildren() {
	return getExpressionChildren();
    }
    
    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor)
	throws NdRomException {
	visitor.visit(this);
    }
}
