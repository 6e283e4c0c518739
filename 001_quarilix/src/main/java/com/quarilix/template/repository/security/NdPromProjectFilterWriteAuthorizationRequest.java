/*
 * Request to write a project's filter at the given location. The request targets the project, and
 * the location is stored as passed.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;

public class NdPromProjectFilterWriteAuthorizationRequest extends NdPromAuthorizationRequest
{
  private NdLocation filterLocation;

  public NdPromProjectFilterWriteAuthorizationRequest(NdPromProject project, NdLocation filterLocation)
  {
    super(project);
    this.filterLocation = filterLocation;
  }

  public NdLocation getFilterLocation()
  {
    return filterLocation;
  }
}
