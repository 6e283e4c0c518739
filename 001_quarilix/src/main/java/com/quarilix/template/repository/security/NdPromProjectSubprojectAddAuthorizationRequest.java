/*
 * Request to add a subproject at the given location to a root project. The root project is the
 * request's project, and the location is stored as passed.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;

public class NdPromProjectSubprojectAddAuthorizationRequest extends NdPromAuthorizationRequest
{
  private NdLocation subProjectLocation;

  public NdPromProjectSubprojectAddAuthorizationRequest(NdPromProject rootProject, NdLocation subProjectLocation)
  {
    super(rootProject);
    this.subProjectLocation = subProjectLocation;
  }

  public NdLocation getSubProjectLocation()
  {
    return subProjectLocation;
  }
}
