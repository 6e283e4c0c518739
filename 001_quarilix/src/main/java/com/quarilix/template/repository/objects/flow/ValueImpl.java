package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.ExpressionContainerRule;

class ValueImpl extends ExpressionContainerRule
    implements NdPromFlowValueTextContent, NdPromFlowValue {

	/**
	 * No-op instance whose container and generated text are both null, usable where a value object
	 * is required but none exists.
	 */
	static final NdPromFlowValueTextContent emptyValueContent = new NdPromFlowValueTextContent() {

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

	ValueImpl(NdNamedContent node,
      NdPromEntityNode parent) {
    super(node, parent);
  }

  ValueImpl(String constraint) {
    this(createValueContent(constraint), null);
  }

  /**
   * Parentless "value" element; text is added only when the argument is non-null.
   */
  private static NdNamedContent createValueContent(String value) {
    NdNamedContent out = new NdNamedContent(
        "value");
    if (value != null) {
      out.addElement(new NdText(value));
    }
    return out;
  }

  protected int getContentType() {
    return 13;
  }

}
