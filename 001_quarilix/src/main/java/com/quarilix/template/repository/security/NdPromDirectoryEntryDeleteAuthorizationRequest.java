/*
 * Request to delete the named entry from a directory. The directory is the target entry, and the
 * name is kept as given.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromDirectory;

public class NdPromDirectoryEntryDeleteAuthorizationRequest extends NdPromDirectoryAuthorizationRequest
{
  private String entryName;

  public NdPromDirectoryEntryDeleteAuthorizationRequest(NdPromDirectory directory, String entryName)
  {
    super(directory);
    this.entryName = entryName;
  }

  public String getEntryName()
  {
    return entryName;
  }
}
