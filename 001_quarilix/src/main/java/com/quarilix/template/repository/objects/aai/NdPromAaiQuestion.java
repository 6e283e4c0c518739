/*
 * Read-only question giving its prompt text and the class/property pair it targets.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.template.repository.objects.NdPromEntityNode;

public interface NdPromAaiQuestion extends NdPromEntityNode {

  public String getPrompt();
  public NdPromAaiClassProperty getAaiClassProperty();

}
