/*
 * A flow entity that holds a nested flow and carries a test string.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlowLoop extends NdMetaphorFlowEntity, NdMetaphorFlowContainer
  {
  String getTest();



  }
