/*
 * Contract for content whose management properties are kept per entity. The getter returns an
 * instantiation element, while the setter takes a whole instantiation.
 */
package com.quarilix.template.repository.properties;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.NdRomException;

public interface NdPromEntityManagementPropertiesHolder extends NdPromManagementPropertiesHolder {
  public NdInstantiationElement getEntityManagementProperties() throws NdRomException;
   
  public void setEntityManagementProperties(NdInstantiation content) throws NdRomException;
}
