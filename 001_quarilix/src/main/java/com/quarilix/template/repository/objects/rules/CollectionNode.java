/*
 * Collection expression node built from existing named content or from text wrapped in a new
 * parentless 'collection' element. It reports content type 3 and takes its children from the
 * expression-based list of its base.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class CollectionNode extends ExpressionContainerRule implements
		NdPromSrlCollectionTextContent, NdPromSrlCollection {

	/**
	 * Placeholder text content in which every method returns null, so generating from it yields no
	 * text.
	 */
	static final NdPromSrlCollectionTextContent EMPTY_COLLECTION_TEXT_CONTENT = new NdPromSrlCollectionTextContent() {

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

	CollectionNode(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	CollectionNode(String text) {
		this(createCollectionContent(text), null);
	}

	private static NdNamedContent createCollectionContent(String text) {
		NdNamedContent initializerContent = new NdNamedContent("collection");
		// Null text leaves the element empty instead of adding a text child.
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
		return 3;
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}

}
