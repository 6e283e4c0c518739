/*
 * Editable side of a class/property pair, where each name is held as text content that can be read
 * or replaced.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromAaiClassPropertyContent {

  public NdPromTextContent getClassNameContent();
  public NdPromTextContent getPropertyNameContent();
  public void setClassNameContent(NdPromTextContent value);
  public void setPropertyNameContent(NdPromTextContent value);

}
