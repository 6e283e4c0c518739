/*
 * Editable side of a subprocess flow item: the ruleflow name is read and replaced as text content,
 * and FIELD_RULEFLOW_NAME gives that field's name.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromFlowSubprocessContent extends NdPromFlowFlowItemContent, NdPromEntityContent {
  public static final String FIELD_RULEFLOW_NAME = "ruleflow-name";

  NdPromTextContent getRuleflowNameContent();

  void setRuleflowNameContent(NdPromTextContent content);

  Object clone();
}
