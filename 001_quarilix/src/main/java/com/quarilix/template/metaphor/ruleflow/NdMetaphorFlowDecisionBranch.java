/*
 * A decision branch that holds its own flow and carries a test string.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlowDecisionBranch extends NdMetaphorFlowContainer, NdMetaphorFlowGenericDecisionBranch
  {
  String getTest();


  }
