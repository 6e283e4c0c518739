/*
 * Link information for a decision graph instance that adds a node element index to the base link
 * fields and stores it as an extra __ND_LINKINFO__-separated token.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.util.hmi.NdHmiSerializer;

/**
 * Link information for a decision graph instance,
 * including the index of the node element.
 */
public class NdDecGraphInstanceLinkInfo extends NdMetaphorInstanceLinkInfo {
  private int indexOfNodeElement = -1;

  public NdDecGraphInstanceLinkInfo(String valueString) {
    initialize(valueString);
  }

  public NdDecGraphInstanceLinkInfo() {
  }

  public int getIndexOfNodeElement() {
    return indexOfNodeElement;
  }

  public void setIndexOfNodeElement(int index) {
    indexOfNodeElement = index;
  }


  protected void initialize(String valueString) {
      NdHmiSerializer hs = new NdHmiSerializer();
      String tokens[] = hs.tokenizeString(valueString, "__ND_LINKINFO__");
      updateValues(tokens);
      // Only a fourth token sets the index; a shorter string leaves it at -1, which is also the
      // value written when no index was set.
      if (tokens.length > 3) {
        indexOfNodeElement = Integer.parseInt(tokens[3]);
      }
  }

  public String serializeValue() {
    StringBuffer sb = new StringBuffer(super.serializeValue());
    // The index goes last, after the base fields, matching initialize, which reads it from token
    // 3.
    sb.append("__ND_LINKINFO__").append(indexOfNodeElement);
    return sb.toString();
  }
}
