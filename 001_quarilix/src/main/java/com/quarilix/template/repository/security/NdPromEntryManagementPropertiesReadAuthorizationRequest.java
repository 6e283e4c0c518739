/*
 * Request to read the management properties of an entry. It carries only the entry and its
 * project.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromEntry;

public class NdPromEntryManagementPropertiesReadAuthorizationRequest extends NdPromEntryAuthorizationRequest
{
  public NdPromEntryManagementPropertiesReadAuthorizationRequest(NdPromEntry entry)
  {
    super(entry);
  }
}
