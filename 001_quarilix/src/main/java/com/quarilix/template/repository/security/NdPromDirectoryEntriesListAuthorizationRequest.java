/*
 * Request to list a directory's entries. It carries nothing beyond the directory and its project.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromDirectory;

public class NdPromDirectoryEntriesListAuthorizationRequest extends NdPromDirectoryAuthorizationRequest
{
  public NdPromDirectoryEntriesListAuthorizationRequest(NdPromDirectory directory)
  {
    super(directory);
  }
}
