/*
 * Request to add a directory to a project at the given location. The request targets the project
 * rather than an entry, and the location is stored as passed.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;

public class NdPromProjectDirectoryAddAuthorizationRequest extends NdPromAuthorizationRequest
{
  private NdLocation directoryLocation;

  public NdPromProjectDirectoryAddAuthorizationRequest(NdPromProject rootProject, NdLocation directoryLocation)
  {
    super(rootProject);
    this.directoryLocation = directoryLocation;
  }

  public NdLocation getDirectoryLocation()
  {
    return directoryLocation;
  }
}
