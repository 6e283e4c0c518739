/*
 * Request to read selected management property values of an entry. The values to read are named by
 * the given property names, stored as passed.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromEntry;

public class NdPromEntryManagementPropertyValuesReadAuthorizationRequest extends NdPromEntryAuthorizationRequest
{
  private String[] propertyNames;

  public NdPromEntryManagementPropertyValuesReadAuthorizationRequest(NdPromEntry entry, String[] propertyNames)
  {
    super(entry);
    this.propertyNames = propertyNames;
  }

  public String[] getPropertyNames()
  {
    return propertyNames;
  }
}
