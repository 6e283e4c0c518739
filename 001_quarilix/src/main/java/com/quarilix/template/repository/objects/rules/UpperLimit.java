/*
 * Upper-limit node built on SingleExpressionNode. Its children are those of the one expression it
 * wraps, and it passes itself to the matching visitor overload.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class UpperLimit extends SingleExpressionNode implements
		NdPromSrlUpperLimit {

	UpperLimit(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	public NdPromEntityNode[] getChildren() {
		return this.getExpressionChildren();
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}
}
