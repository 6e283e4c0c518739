/*
 * Read-only view of a flow task: its implementation and kind, ruleflow name, return type,
 * parameters, inputs and output.
 */
package com.quarilix.template.repository.objects.flow;

public interface NdPromFlowTask extends NdPromFlowFlowItem {

  String getImplementation();
  String getRuleflowName();

  NdPromFlowReturnType getFlowReturnType();
  NdPromFlowParameter[] getFlowParameters();
  NdPromFlowInput[] getFlowInputs();
  NdPromFlowOutput getFlowOutput();

  int getImplementationType();
}
