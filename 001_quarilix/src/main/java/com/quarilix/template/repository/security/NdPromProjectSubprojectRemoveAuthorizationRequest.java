/*
 * Request to remove the subproject at the given location from a root project. The root project is
 * the request's project, and the location is stored as passed.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;

public class NdPromProjectSubprojectRemoveAuthorizationRequest extends NdPromAuthorizationRequest
{
  private NdLocation subProjectLocation;

  public NdPromProjectSubprojectRemoveAuthorizationRequest(NdPromProject rootProject, NdLocation subProjectLocation)
  {
    super(rootProject);
    this.subProjectLocation = subProjectLocation;
  }

  public NdLocation getSubProjectLocation()
  {
    return subProjectLocation;
  }
}
