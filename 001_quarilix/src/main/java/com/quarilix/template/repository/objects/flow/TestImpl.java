/*
 * Wraps a "test" named-content node as an expression rule; FlowUtils.collectDecisionBranches pairs
 * such nodes with their partner to form a decision branch.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.ExpressionContainerRule;

class TestImpl extends ExpressionContainerRule
    implements NdPromFlowTestTextContent, NdPromFlowTest {

  TestImpl(NdNamedContent node,
      NdPromEntityNode parent) {
    super(node, parent);
  }

  /**
   * The node has no parent; null text leaves the "test" element empty.
   */
  TestImpl(String constraint) {
    this(createTestContent(constraint), null);
  }

  private static NdNamedContent createTestContent(String test) {
    NdNamedContent out = new NdNamedContent(
        "test");
    if (test != null) {
      out.addElement(new NdText(test));
    }
    return out;
  }

  /**
   * Same value as ConditionImpl.
   */
  protected int getContentType() {
    return 11;
  }

}
