/*
 * Editable side of a flow task, exposing its implementation name, ruleflow name, return type,
 * parameters, inputs and output as content objects. Single parts are replaced through setters,
 * while parameters and inputs are edited by index with insert and remove methods. The FIELD_
 * strings name the task's fields, and setType picks the implementation kind.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromFlowTaskContent extends NdPromFlowFlowItemContent, NdPromEntityContent {
  public static final String FIELD_IMPLEMENTATION_NAME = "implementation";
  public static final String FIELD_RULEFLOW_NAME = "ruleflow-name";
  public static final String FIELD_TYPE = "type";
  public static final String FIELD_RETURN_SRL_GENERIC_TYPE = "return-type";
  public static final String FIELD_PARAMETER_SRL_GENERIC_TYPES = "parameter-srl-generic-types";
  public static final String FIELD_OUTPUT_VARIABLE_NAME = "output-variable";

  /**
   * Implementation kinds reported by getImplementationType and set through setType: ruleset,
   * function or ruleflow functional.
   */
  public static final int TYPE_RULESET = 1;
  public static final int TYPE_FUNCTION = 2;
  public static final int TYPE_RULEFLOW_FUNCTIONAL = 3;

  NdPromTextContent getImplementationNameContent();
  NdPromTextContent getRuleflowNameContent();

  int getImplementationType();

  NdPromFlowReturnTypeTextContent getFlowReturnTypeContent();
  NdPromFlowParameterTextContent[] getFlowParameterContents();
  NdPromFlowInputTextContent[] getFlowInputContents();
  NdPromFlowOutputContent getFlowOutputContent();

  void setImplementationNameContent(NdPromTextContent content);
  void setRuleflowNameContent(NdPromTextContent content);

  void setType(int type);

  void setFlowReturnTypeContent(NdPromFlowReturnTypeTextContent content);
  void insertFlowParameterContentAt(NdPromFlowParameterTextContent content, int index);
  void removeFlowParameterContent(NdPromFlowParameterTextContent content);
  void insertFlowInputContentAt(NdPromFlowInputTextContent content, int index);
  void removeFlowInputContent(NdPromFlowInputTextContent content);
  void setFlowOutputContent(NdPromFlowOutputContent content);

  Object clone();
}
