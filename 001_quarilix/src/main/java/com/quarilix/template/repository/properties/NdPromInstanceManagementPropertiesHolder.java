/*
 * Contract for content holding instance management properties as one instantiation, which callers
 * read and replace through this getter and setter.
 */
package com.quarilix.template.repository.properties;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdRomException;

public interface NdPromInstanceManagementPropertiesHolder extends NdPromManagementPropertiesHolder {

  public NdInstantiation getInstanceManagementProperties() throws NdRomException;
  
  public void setInstanceManagementProperties(NdInstantiation instance) throws NdRomException;

}
