/*
 * Request to remove the directory at the given location from a project. The request targets the
 * project rather than an entry, and the location is stored as passed.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;

public class NdPromProjectDirectoryRemoveAuthorizationRequest extends NdPromAuthorizationRequest
{
  private NdLocation directoryLocation;

  public NdPromProjectDirectoryRemoveAuthorizationRequest(NdPromProject rootProject, NdLocation directoryLocation)
  {
    super(rootProject);
    this.directoryLocation = directoryLocation;
  }

  public NdLocation getDirectoryLocation()
  {
    return directoryLocation;
  }
}
