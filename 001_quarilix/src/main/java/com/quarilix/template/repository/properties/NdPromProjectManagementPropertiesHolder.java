/*
 * Contract for content holding project management properties as one instantiation, which callers
 * read and replace through this getter and setter.
 */
package com.quarilix.template.repository.properties;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdRomException;

public interface NdPromProjectManagementPropertiesHolder extends NdPromManagementPropertiesHolder {

  public NdInstantiation getProjectManagementProperties() throws NdRomException;
  
  public void setProjectManagementProperties(NdInstantiation instance) throws NdRomException;

}
