/*
 * Base for content nodes that own one generic type. SrlNodeFactory creates it from the node's own
 * content on first request, it is cached, and it is returned as a one-element child array.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.repository.objects.ContentEntityNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

abstract class GenericTypeContainer extends ContentEntityNode implements
		GenericTypeMarker, NdPromSrlGenericTypeContainer {

	private NdPromSrlGenericType genericType = null;

	protected GenericTypeContainer(NdContentContainer possession,
			NdPromEntityNode parent) {
		super(possession, parent);
	}

	public NdPromSrlGenericType getSrlGenericType() {
		if (this.genericType == null) {
			genericType = SrlNodeFactory.createGenericType(node(), this);
		}
		return genericType;
	}

	protected NdPromEntityNode[] getGenericTypeNodes() {
		// This is always a one-element array, even when the generic type is null.
		return new NdPromEntityNode[] { this.getSrlGenericType() };
	}
}
