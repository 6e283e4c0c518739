/*
 * Models a loop statement with two parts: a loop test built from the node's first element and a do
 * block built from its child named "do". Both are created on first access and cached, and
 * getChildren returns them in test-then-do order, building any part that does not exist yet.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class LoopRule extends AbstractPromContentNode implements NdPromSrlLoop {

    private NdPromSrlDo doStatement = null;
    private NdPromSrlLoopTest loopTest = null;

    LoopRule(NdNamedContent content, NdPromEntityNode node) {
	super(content, node);
    }

    @Override
    public NdPromSrlLoopTest getSrlLoopTest() {
	if (loopTest == null) {
	    loopTest = SrlNodeFactory.createLoopTest(
		    		(NdNamedContent) node().getElementAt(0), this);
	}
	return loopTest;
    }

    @Override
    public NdPromSrlDo getSrlDo() {
	if (doStatement == null) {
	    // Built directly rather than through SrlNodeFactory, with this loop as its parent.
	    doStatement = new DoStatement(node().getChildByName("do"), this);
	}
	return doStatement;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
	return new NdPromEntityNode[] { getSrlLoopTest(), getSrlDo() };
    }

    @Override
    public int getStatementType() {
	return 10;
    }
    
    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor)
	throws NdRomException {
	visitor.visit(this);
    }
}
