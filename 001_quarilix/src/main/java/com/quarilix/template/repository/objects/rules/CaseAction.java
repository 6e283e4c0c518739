/*
 * Case action node whose children are the statement nodes supplied by its
 * AbstractSrlStatementsContainer base, and which passes itself to the visitor's visit overload.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class CaseAction extends AbstractSrlStatementsContainer implements
		NdPromSrlCaseAction {

	CaseAction(NdNamedContent possession, NdPromEntityNode parent) {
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
