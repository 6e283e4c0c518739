/*
 * Empty common supertype of flows, nodes, decision branches and ruleflows.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlowElement
  {

  }
