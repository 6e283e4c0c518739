/*
 * Statement-list initializer that wraps either existing named content or text placed in a new
 * 'initializer' element. Its children are the statements that AbstractStatementsContainer builds
 * lazily, so asking for children triggers that build.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

public class Initializer extends AbstractStatementsContainer implements
		NdPromSrlInitializerTextContent, NdPromSrlInitializer {

	/**
	 * Public placeholder text content whose container and generated text are null.
	 */
	public static final NdPromSrlInitializerTextContent EMPTY_INITIALIZER_TEXT_CONTENT = new NdPromSrlInitializerTextContent() {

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

	public Initializer(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	/**
	 * Package-private text constructor; the resulting node has no parent.
	 */
	Initializer(String text) {
		this(createInitializerContent(text), null);
	}

	private static NdNamedContent createInitializerContent(String text) {
		NdNamedContent initializerContent = new NdNamedContent("initializer");
		// Null text leaves the element without a text child.
		if (text != null) {
			initializerContent.addElement(new NdText(text));
		}
		return initializerContent;
	}

	public NdPromEntityNode[] getChildren() {
		return this.getStatementNodes();
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}
}
