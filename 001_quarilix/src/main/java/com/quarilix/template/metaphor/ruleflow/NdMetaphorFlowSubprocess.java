/*
 * A flow entity that refers to another ruleflow by name.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlowSubprocess extends NdMetaphorFlowEntity
  {

  String getRuleflowName();
  }
