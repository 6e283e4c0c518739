package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromTextContent;

/**
 * Represents output in Flow.
 */
public interface NdPromFlowOutputContent {
  /**
   * Returns text content representing output variable associated
   * with this output.
   * @return Text content representing output variable associated
   *         with this output.
   */
  public NdPromTextContent getOutputVariableContent();
  
  /**
   * Returns text content representing body of this output.
   * @return Text content representing body of this output.
   */
  public NdPromTextContent getBodyContent();

  /**
   * Sets text content representing output variable associated
   * with this output.
   * @param content Text content representing output variable associated
   *                with this output.
   */ 
  public void setOutputVariableContent(NdPromTextContent content);
    
  /**
   * Sets text content representing body of this output.
   * @param content Text content representing body of this output.
   */ 
  public void setBodyContent(NdPromTextContent content);
}
