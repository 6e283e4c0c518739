/*
 * A flow node that also carries a name and a comment.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlowEntity extends NdMetaphorFlowNode
  {
  String getName();


  String getComment();

  }
