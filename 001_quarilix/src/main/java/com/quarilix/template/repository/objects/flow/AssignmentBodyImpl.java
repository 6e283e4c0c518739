/*
 * Wraps a "body" named-content node as an expression rule for an assignment's body, and can build
 * a detached node from text.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.ExpressionContainerRule;

class AssignmentBodyImpl extends ExpressionContainerRule
		implements NdPromFlowAssignmentBodyTextContent, NdPromFlowAssignmentBody {

	AssignmentBodyImpl(NdNamedContent node, NdPromEntityNode parent) {
		super(node, parent);
	}

	/**
	 * The built node has no parent entity; a null argument gives an empty "body" element.
	 */
	AssignmentBodyImpl(String constraint) {
		this(createBodyContent(constraint), null);
	}

	private static NdNamedContent createBodyContent(String body) {
		NdNamedContent out = new NdNamedContent("body");
		if (body != null) {
			out.addElement(new NdText(body));
		}
		return out;
	}

	protected int getContentType() {
		return 13;
	}

}
