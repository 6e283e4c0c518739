/*
 * Instantiation expression node holding a generic type and an optional structured initializer.
 * Each part is built on first request and cached, and the node reports expression type 20 and
 * lists both parts as children.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.ContentEntityNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class Instantiation extends ContentEntityNode implements NdPromSrlInstantiation {

	private NdPromSrlGenericType genericType = null;

	/**
	 * Initializer2.EMPTY_INITIALIZER marks 'not looked up', which leaves null free to mean there
	 * is no 'structured-initializer' child.
	 */
	private NdPromSrlInitializer initializer = Initializer2.EMPTY_INITIALIZER;

	Instantiation(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	public NdPromSrlGenericType getSrlGenericType() {
		if (this.genericType == null) {
			genericType = SrlNodeFactory.createGenericType(node(), this);
		}
		return genericType;
	}

	public NdPromSrlInitializer getSrlInitializer() {
		if (this.initializer == Initializer2.EMPTY_INITIALIZER) {
			NdNamedContent value = node().getChildByName("structured-initializer");
			// When the child is absent the field becomes null, and the lookup repeats on the next
			// call.
			initializer = (value != null) ? new Initializer2(
					value, this) : null;
		}
		return initializer;
	}

	public NdPromEntityNode[] getChildren() {
		return SrlNodeFactory.removeNullNodes(new NdPromEntityNode[] {
				getSrlGenericType(), getSrlInitializer() });
	}

	public int getExpressionType() {
		return 20;
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}
}
