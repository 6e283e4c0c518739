/*
 * Wraps a "type" named-content node as a generic typed item, with a constructor that builds a
 * parentless node from a type string.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.AbstractGenericTypedItem;

class TypeImpl extends AbstractGenericTypedItem
		implements NdPromFlowTypeTextContent,
		NdPromFlowType {

	TypeImpl(NdNamedContent node, NdPromEntityNode parent) {
		super(node, parent);
	}

	TypeImpl(String type) {
		this(createTypeContent(type), null);
	}

	/**
	 * A null type yields a "type" element with no text child.
	 */
	private static NdNamedContent createTypeContent(String type) {
		NdNamedContent out = new NdNamedContent("type");
		if (type != null) {
			out.addElement(new NdText(type));
		}
		return out;
	}

}
