/*
 * Request to look up an entry in a project by location. The request targets the project, not an
 * entry object.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;

public class NdPromProjectEntryLookupAuthorizationRequest extends NdPromAuthorizationRequest
{
  private NdLocation entryLocation;

  public NdPromProjectEntryLookupAuthorizationRequest(NdPromProject project, NdLocation entryLocation)
  {
    super(project);
    this.entryLocation = entryLocation;
  }

  public NdLocation getEntryLocation()
  {
    return entryLocation;
  }
}
