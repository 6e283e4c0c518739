package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.rules.NdPromSrlExpressionContainer;

/**
 * Represents output in Ruleflow.
 */
public interface NdPromFlowOutput 
  extends NdPromFlowEntityNode, NdPromSrlExpressionContainer {
  /**
   * Returns output variable associated with this output.
   * @return Output variable associated with this output.
   */
  public String getOutputVariable();
  
  /**
   * Returns body of output statement.
   * @return Body of output statement.
   */
  public String getBody();
}
