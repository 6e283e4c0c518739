/*
 * A named flow container with a comment, also usable as a flow element.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorRuleflow extends NdMetaphorFlowContainer, NdMetaphorFlowElement
  {
  String getName();

  String getComment();

  }
