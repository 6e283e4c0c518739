/*
 * Expression node naming a property, read as the generated text of its 'prop-name' child. It has
 * no children and reports expression type 25.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.ContentEntityNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class OldExpression extends ContentEntityNode implements NdPromSrlOld {

	private String propertyName = null;

	OldExpression(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	public String getPropertyName() {
		// The name is cached once the generated text is non-null; a null result leads to a new
		// lookup on each call.
		if (this.propertyName == null) {
			propertyName = SrlNodeFactory.generateText(node().getChildByName(
					"prop-name"));
		}
		return propertyName;
	}

	public NdPromEntityNode[] getChildren() {
		return new NdPromEntityNode[0];
	}

	public int getExpressionType() {
		return 25;
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}
}
