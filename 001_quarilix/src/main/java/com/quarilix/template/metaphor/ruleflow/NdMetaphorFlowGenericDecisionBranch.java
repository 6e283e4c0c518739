/*
 * Base branch type that links back to the decision containing it.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlowGenericDecisionBranch extends NdMetaphorFlowElement
  {

  NdMetaphorFlowDecision getContainingFlowDecision();


  }
