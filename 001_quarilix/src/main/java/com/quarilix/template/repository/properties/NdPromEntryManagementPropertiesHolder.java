/*
 * Contract for content that stores the Entry category of management properties as one
 * instantiation, read and replaced through this pair.
 */
package com.quarilix.template.repository.properties;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdRomException;

public interface NdPromEntryManagementPropertiesHolder extends NdPromManagementPropertiesHolder {

  public NdInstantiation getEntryManagementProperties() throws NdRomException;
  
  public void setEntryManagementProperties(NdInstantiation instance) throws NdRomException;

}
