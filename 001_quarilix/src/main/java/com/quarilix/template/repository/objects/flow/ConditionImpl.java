package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.ExpressionContainerRule;

class ConditionImpl extends ExpressionContainerRule
    implements NdPromFlowConditionTextContent, NdPromFlowCondition {

	/**
	 * No-op instance: the content container and both generate results are null, so callers can
	 * hold a condition object when none is present.
	 */
	static final NdPromFlowConditionTextContent emptyConditionContent = new NdPromFlowConditionTextContent() {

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

	ConditionImpl(NdNamedContent node,
      NdPromEntityNode parent) {
    super(node, parent);
  }

  ConditionImpl(String constraint) {
    this(createConditionContent(constraint), null);
  }

  private static NdNamedContent createConditionContent(String condition) {
    NdNamedContent out = new NdNamedContent(
        "condition");
    if (condition != null) {
      out.addElement(new NdText(condition));
    }
    return out;
  }

  /**
   * Returns the same value as TestImpl, while the assignment body, input and value wrappers return
   * 13.
   */
  protected int getContentType() {
    return 11;
  }

}
