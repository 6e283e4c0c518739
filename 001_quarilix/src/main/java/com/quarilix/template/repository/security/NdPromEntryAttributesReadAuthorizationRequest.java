/*
 * Request to read an entry's attributes, limited to the given attribute ids. The array is stored
 * as passed.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromEntry;

public class NdPromEntryAttributesReadAuthorizationRequest extends NdPromEntryAuthorizationRequest
{
  private String[] attbIds;

  public NdPromEntryAttributesReadAuthorizationRequest(NdPromEntry entry, String[] attbIds)
  {
    super(entry);
    this.attbIds = attbIds;
  }

  public String[] getAttbIds()
  {
    return attbIds;
  }
}
