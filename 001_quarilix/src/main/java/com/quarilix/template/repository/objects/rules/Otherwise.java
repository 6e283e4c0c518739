/*
 * Otherwise branch that holds statements through AbstractSrlStatementsContainer. It also provides
 * a shared empty object that has no statements, parent or children.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class Otherwise extends AbstractSrlStatementsContainer implements
		NdPromSrlOtherwise {

	/**
	 * Every method is inert: statements and parent are null, children is a fresh empty array, and
	 * accept does not call the visitor.
	 */
	static final NdPromSrlOtherwise EMPTY_OTHERWISE = new NdPromSrlOtherwise() {

		public NdPromSrlStatement[] getSrlStatements() {
			return null;
		}

		public NdPromEntityNode getParent() {
			return null;
		}

		public NdPromEntityNode[] getChildren() {
			return new NdPromEntityNode[0];
		}

		public void accept(NdPromSrlObjectModelVisitor visitor) {
			return;
		}
	};

	Otherwise(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	public NdPromEntityNode[] getChildren() {
		return this.getChildNodes();
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}

}
