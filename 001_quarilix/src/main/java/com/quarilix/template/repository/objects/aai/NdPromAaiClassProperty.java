/*
 * Read-only view of a tree node naming a class and one of its properties.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.template.repository.objects.NdPromEntityNode;

public interface NdPromAaiClassProperty extends NdPromEntityNode {

  public String getClassName();
  public String getPropertyName();

}
