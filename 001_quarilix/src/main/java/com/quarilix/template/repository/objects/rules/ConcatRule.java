/*
 * Represents a two-operand concatenation expression whose operands are the first two elements of
 * the underlying node. Each operand is built by SrlNodeFactory on first access and then cached,
 * and getChildren forces both to exist so visitors always receive them in first-then-second order.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class ConcatRule extends AbstractPromContentNode implements NdPromSrlConcat {

    private NdPromSrlExpression expression1 = null;
    private NdPromSrlExpression expression2 = null;

    ConcatRule(NdNamedContent content, NdPromEntityNode node) {
	super(content, node);
    }

    @Override
    public NdPromSrlExpression getSrlExpression1() {
	// Element 0 must be an NdNamedContent or the cast throws ClassCastException; the created
	// expression is kept, so later calls return the same object.
	if (expression1 == null) {
	    expression1 = SrlNodeFactory.createExpression(
		    	(NdNamedContent)node().getElementAt(0), this);
	}
	return expression1;
    }

    @Override
    public NdPromSrlExpression getSrlExpression2() {
	if (expression2 == null) {
	    expression2 = SrlNodeFactory.createExpression(
		    	(NdNamedContent)node().getElementAt(1), this);
	}
	return expression2;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
	return new NdPromEntityNode[] { getSrlExpression1(), getSrlExpression2() };
    }

    @Override
    public int getExpressionType() {
	return 8;
    }
    
    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor)
	throws NdRomException {
	visitor.visit(this);
    }
}
