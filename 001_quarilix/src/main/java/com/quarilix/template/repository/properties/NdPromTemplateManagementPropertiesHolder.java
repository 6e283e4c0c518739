/*
 * Contract for content holding template management properties as one instantiation, which callers
 * read and replace through this getter and setter.
 */
package com.quarilix.template.repository.properties;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdRomException;

public interface NdPromTemplateManagementPropertiesHolder extends NdPromManagementPropertiesHolder {
  
  public NdInstantiation getTemplateManagementProperties() throws NdRomException;
  
  public void setTemplateManagementProperties(NdInstantiation content) throws NdRomException;
}
