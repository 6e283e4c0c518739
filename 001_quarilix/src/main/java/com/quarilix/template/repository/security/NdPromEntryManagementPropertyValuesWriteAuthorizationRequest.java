/*
 * Request to write management property values on an entry. The names and values are held as two
 * separate arrays exactly as passed, and nothing here checks that their lengths match.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromEntry;

public class NdPromEntryManagementPropertyValuesWriteAuthorizationRequest extends NdPromEntryAuthorizationRequest
{
  private String[] propertyNames;
  private String[] propertyValues;

  public NdPromEntryManagementPropertyValuesWriteAuthorizationRequest(NdPromEntry entry, String[] propertyNames, String[] propertyValues)
  {
    super(entry);
    this.propertyNames = propertyNames;
    this.propertyValues = propertyValues;
  }

  public String[] getPropertyNames()
  {
    return propertyNames;
  }

  public String[] getPropertyValues()
  {
    return propertyValues;
  }
}
