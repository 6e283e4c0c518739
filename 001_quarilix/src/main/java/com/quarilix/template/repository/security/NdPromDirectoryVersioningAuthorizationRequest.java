/*
 * Request for a versioning operation on a directory. It carries the set of ROM entries involved,
 * and the directory is the target entry.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdRomEntrySet;

public class NdPromDirectoryVersioningAuthorizationRequest extends NdPromDirectoryAuthorizationRequest
{
  private NdRomEntrySet romEntrySet;

  public NdPromDirectoryVersioningAuthorizationRequest(NdPromDirectory directory, NdRomEntrySet romEntrySet)
  {
    super(directory);
    this.romEntrySet = romEntrySet;
  }

  public NdRomEntrySet getRomEntrySet()
  {
    return romEntrySet;
  }
}
