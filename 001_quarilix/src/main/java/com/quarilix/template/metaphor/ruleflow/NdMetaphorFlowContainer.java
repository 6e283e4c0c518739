/*
 * Anything holding a flow; loops, decision branches and ruleflows extend it.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlowContainer
  {
  NdMetaphorFlow getFlow();

  }
