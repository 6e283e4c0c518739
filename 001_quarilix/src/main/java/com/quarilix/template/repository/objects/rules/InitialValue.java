/*
 * Initial-value expression node built from named content or from text wrapped in a new parentless
 * 'initializer' element. It reports content type 10 and uses the expression-based children of
 * ExpressionContainerRule.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class InitialValue extends ExpressionContainerRule implements
		NdPromSrlInitialValueTextContent, NdPromSrlInitialValue {

	/**
	 * Placeholder text content whose container and both generate forms return null.
	 */
	static final NdPromSrlInitialValueTextContent EMPTY_TEXT_CONTENT = new NdPromSrlInitialValueTextContent() {

		public NdContentContainer getContentContainer() {
			return null;
		}

		public String generate() {
			return null;
		}

		public String generate(NdUnresolvedContentHandler handler) {
			return null;
		}
	};

	InitialValue(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	InitialValue(String text) {
		// Values built from text have no parent node.
		this(createInitializerContent(text), null);
	}

	private static NdNamedContent createInitializerContent(String text) {
		NdNamedContent initializerContent = new NdNamedContent("initializer");
		// Null text gives an 'initializer' element with no children.
		if (text != null) {
			initializerContent.addElement(new NdText(text));
		}
		return initializerContent;
	}

	public NdPromEntityNode[] getChildren() {
		// The child list is taken unchanged from the ExpressionContainerRule base.
		return this.getChildrenWithExpression();
	}

	protected int getContentType() {
		return 10;
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}
}
