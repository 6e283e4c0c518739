/*
 * Delete statement node built on SingleExpressionNode. Its children come from the single
 * expression it wraps, it reports statement type 3, and it passes itself to the visitor.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class DeleteStatement extends SingleExpressionNode implements
		NdPromSrlDelete {

	DeleteStatement(NdNamedContent content, NdPromEntityNode parent) {
		super(content, parent);
	}

	public NdPromEntityNode[] getChildren() {
		return this.getExpressionChildren();
	}

	public int getStatementType() {
		return 3;
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}

}
