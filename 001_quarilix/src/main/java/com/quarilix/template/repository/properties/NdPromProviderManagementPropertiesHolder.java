/*
 * Contract for content holding provider management properties as one instantiation, which callers
 * read and replace through this getter and setter.
 */
package com.quarilix.template.repository.properties;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdRomException;

public interface NdPromProviderManagementPropertiesHolder extends NdPromManagementPropertiesHolder {
  public NdInstantiation getProviderManagementProperties() throws NdRomException;
  
  public void setProviderManagementProperties(NdInstantiation content) throws NdRomException;

}
