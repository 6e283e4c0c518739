/*
 * A flow entity exposing its event objects as an array of strings.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlowEventset extends NdMetaphorFlowEntity
  {
  String[] getEventObjects();


  }
