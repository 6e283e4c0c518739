/*
 * Request to list the management properties of an entry. It carries only the entry and its
 * project.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromEntry;

public class NdPromEntryManagementPropertiesListAuthorizationRequest extends NdPromEntryAuthorizationRequest
{
  public NdPromEntryManagementPropertiesListAuthorizationRequest(NdPromEntry entry)
  {
    super(entry);
  }
}
