/*
 * If-statement node whose test, then and else parts are each wrapped lazily from the named child
 * of the same name and then cached. Children are listed in test, then, else order, and a missing
 * else is null in the array handed to removeNullNodes.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.ContentEntityNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class IfStatement extends ContentEntityNode implements NdPromSrlIf {

	/**
	 * ElseBranch.NULL_ELSE is the 'not looked up' sentinel, because null is a valid result meaning
	 * there is no else child.
	 */
	private NdPromSrlElse elseBranch = ElseBranch.NULL_ELSE;

	private NdPromSrlTest test = null;

	private NdPromSrlThen thenBranch = null;

	IfStatement(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	public NdPromSrlTest getSrlTest() {
		if (test == null) {
			test = new TestRule(node().getChildByName("test"), this);
		}
		return test;
	}

	public NdPromSrlThen getSrlThen() {
		if (this.thenBranch == null) {
			thenBranch = new ThenBranch(node().getChildByName("then"), this);
		}
		return thenBranch;
	}

	public NdPromSrlElse getSrlElse() {
		if (this.elseBranch == ElseBranch.NULL_ELSE) {
			NdNamedContent value = node().getChildByName("else");
			// Without an else child the field becomes null, so the lookup repeats on each later
			// call.
			elseBranch = (value != null) ? new ElseBranch(value, this) : null;
		}
		return elseBranch;
	}

	public NdPromEntityNode[] getChildren() {
		return SrlNodeFactory.removeNullNodes(new NdPromEntityNode[] {
				getSrlTest(), getSrlThen(), getSrlElse() });
	}

	public int getStatementType() {
		return 8;
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}

}
