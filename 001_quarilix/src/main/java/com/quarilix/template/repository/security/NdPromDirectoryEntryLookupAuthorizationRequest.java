/*
 * Request to look up an entry at a location below a directory. The directory is the target entry,
 * and its project becomes the request's project.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromDirectory;

public class NdPromDirectoryEntryLookupAuthorizationRequest extends NdPromDirectoryAuthorizationRequest
{
  private NdLocation entryLocation;

  public NdPromDirectoryEntryLookupAuthorizationRequest(NdPromDirectory directory, NdLocation entryLocation)
  {
    super(directory);
    this.entryLocation = entryLocation;
  }

  public NdLocation getEntryLocation()
  {
    return entryLocation;
  }
}
