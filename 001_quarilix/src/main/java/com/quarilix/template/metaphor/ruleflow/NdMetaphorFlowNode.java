/*
 * A flow element that reports the flow it belongs to.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlowNode extends NdMetaphorFlowElement
  {

  NdMetaphorFlow getParentFlow();


  }
