/*
 * Base for requests that target one entry. The request's project is taken from the entry, so the
 * entry must not be null.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromEntry;

public abstract class NdPromEntryAuthorizationRequest extends NdPromAuthorizationRequest
{
  private NdPromEntry targetPromEntry;

  public NdPromEntryAuthorizationRequest(NdPromEntry entry)
  {
    super(entry.getProject());
    this.targetPromEntry = entry;
  }

  public NdPromEntry getTargetPromEntry()
  {
    return targetPromEntry;
  }  
}
