/*
 * Request to replace an entry's management properties, carrying the new values as an
 * instantiation. The entry is the target, and its project becomes the request's project.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdPromEntry;

public class NdPromEntryManagementPropertiesWriteAuthorizationRequest extends NdPromEntryAuthorizationRequest
{
  private NdInstantiation managementProperties;

  public NdPromEntryManagementPropertiesWriteAuthorizationRequest(NdPromEntry entry, NdInstantiation managementProperties)
  {
    super(entry);
    this.managementProperties = managementProperties;
  }

  public NdInstantiation getManagementProperties()
  {
    return managementProperties;
  }
}
