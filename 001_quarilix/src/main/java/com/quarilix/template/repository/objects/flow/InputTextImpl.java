/*
 * Wraps an "input" named-content node as an expression rule for a flow input, and can build a
 * detached one from text.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.ExpressionContainerRule;

class InputTextImpl extends ExpressionContainerRule implements
		NdPromFlowInputTextContent, NdPromFlowInput {

	InputTextImpl(NdNamedContent node, NdPromEntityNode parent) {
		super(node, parent);
	}

	/**
	 * The node has no parent; a null argument gives an "input" element with no children.
	 */
	InputTextImpl(String constraint) {
		this(createInputContent(constraint), null);
	}

	private static NdNamedContent createInputContent(String content) {
		NdNamedContent out = new NdNamedContent("input");
		if (content != null) {
			out.addElement(new NdText(content));
		}
		return out;
	}

	protected int getContentType() {
		return 13;
	}

}
