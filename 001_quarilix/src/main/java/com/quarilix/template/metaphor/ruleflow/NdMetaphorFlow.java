/*
 * A flow element exposing its nodes and the container that holds it.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlow extends NdMetaphorFlowElement
  {
  NdMetaphorFlowNode[] getFlowNodes();


  NdMetaphorFlowContainer getFlowContainer();


  }
