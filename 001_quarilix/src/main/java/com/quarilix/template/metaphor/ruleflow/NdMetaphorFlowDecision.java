/*
 * A flow entity exposing its branches as generic decision branch elements.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlowDecision extends NdMetaphorFlowEntity
  {
  NdMetaphorFlowGenericDecisionBranch[] getDecisionBranches();


  }
