/*
 * Rule body node that holds statements. It is built either from existing named content or from
 * plain text wrapped in a new 'body' element with no parent.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class Body extends AbstractStatementsContainer implements
		NdPromSrlBodyTextContent, NdPromSrlBody {

	Body(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	Body(String text) {
		this(createBodyContent(text), null);
	}

	private static NdNamedContent createBodyContent(String text) {
		NdNamedContent bodyContent = new NdNamedContent("body");
		// Null text yields an empty 'body' element rather than one with an empty text child.
		if (text != null) {
			bodyContent.addElement(new NdText(text));
		}
		return bodyContent;
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}

}
