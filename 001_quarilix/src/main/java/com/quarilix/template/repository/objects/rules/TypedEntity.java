/*
 * Ruleset item with a generic type content that is built lazily from its node and can be replaced.
 * It is dropped on clone so the copy rebuilds it from its own node.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;

abstract class TypedEntity extends RulesetItem implements
		NdPromSrlTypedEntity, NdPromSrlTypedEntityContent {

	private NdPromSrlGenericTypeContent genericTypeContent;

	TypedEntity(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
		resetGenericTypeContent();
	}

	private void resetGenericTypeContent() {
		this.genericTypeContent = null;
	}

	public NdPromSrlGenericTypeContent getSrlGenericTypeContent() {
		if (this.genericTypeContent == null) {
			this.genericTypeContent = SrlNodeFactory.createGenericTypeContent(
					this.node(), this);
		}
		return this.genericTypeContent;
	}

	public void setSrlGenericTypeContent(
			NdPromSrlGenericTypeContent genericTypeContent) {
		// The node's content is updated first, then the old child is released and the new one
		// adopted, which keeps the node and the child tree in step.
		PromContentUtils.updateNamedContent(this.node(), genericTypeContent,
				this.allNames(), 2);
		this.releaseChild(this.genericTypeContent);
		this.genericTypeContent = genericTypeContent;
		this.adoptChild(this.genericTypeContent);
	}

	public NdPromSrlGenericType getSrlGenericType() {
		// The cast fails with ClassCastException if the content is not a generic type.
		return (NdPromSrlGenericType) this.getSrlGenericTypeContent();
	}
	
	public Object clone() {
		TypedEntity clone = (TypedEntity)super.clone();
		clone.resetGenericTypeContent();
		return clone;
	}
}
