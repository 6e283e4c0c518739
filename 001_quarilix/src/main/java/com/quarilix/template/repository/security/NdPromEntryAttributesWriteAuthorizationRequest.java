/*
 * Request to write attributes of an entry, carrying the repository attribute values to store. The
 * array is held by reference, so later changes to it show through the getter.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.template.repository.NdPromEntry;

public class NdPromEntryAttributesWriteAuthorizationRequest extends NdPromEntryAuthorizationRequest
{
  private NdRepositoryEntryAttribute [] entryAttributes;

  public NdPromEntryAttributesWriteAuthorizationRequest(NdPromEntry entry, NdRepositoryEntryAttribute[] entryAttributes)
  {
    super(entry);
    this.entryAttributes = entryAttributes;
  }

  public NdRepositoryEntryAttribute[] getEntryAttributes()
  {
    return entryAttributes;
  }
}
