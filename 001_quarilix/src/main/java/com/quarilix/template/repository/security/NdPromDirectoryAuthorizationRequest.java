/*
 * Base for requests aimed at a directory, which is passed on as the target entry.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromDirectory;

public abstract class NdPromDirectoryAuthorizationRequest extends NdPromEntryAuthorizationRequest
{
  public NdPromDirectoryAuthorizationRequest(NdPromDirectory directory)
  {
    super(directory);
  }
}
