/*
 * Wraps the single expression that supplies an initial value, reporting its children through
 * getExpressionChildren and dispatching itself to visitors, and offers a shared empty value for
 * when no initial value exists.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class InitialValueRule extends SingleExpressionNode implements NdPromSrlInitialValue {

    /**
     * Shared empty value with no expression, no parent and no children, whose accept does nothing,
     * so visitors pass over it without a null check.
     */
    final static NdPromSrlInitialValue nullInitialValue =
    	new NdPromSrlInitialValue() {
	    @Override
	    public NdPromSrlExpression getSrlExpression() {
		return null;
	    }
	
	    @Override
	    public NdPromEntityNode getParent() {
		return null;
	    }
	
	    @Override
	    public NdPromEntityNode[] getChildren() {
		return new NdPromEntityNode[0];
	    }
	
	    @Override
	    public void accept(NdPromSrlObjectModelVisitor visitor) {
	    }
	};
    
    InitialValueRule(NdNamedContent content, NdPromEntityNode node) {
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
