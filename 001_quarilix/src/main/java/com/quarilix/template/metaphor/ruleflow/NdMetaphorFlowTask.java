/*
 * A flow entity with an implementation, its parameters and an implementation type; the TYPE_
 * constants name the type values 1 to 3.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdMetaphorFlowTask extends NdMetaphorFlowEntity
  {
  int TYPE_RULESET = 1;
  int TYPE_FUNCTION = 2;
  int TYPE_RULEFLOW_FUNCTIONAL = 3;

  String getImplementation();


  String[] getParameters();


  int getImplementationType();

  }
