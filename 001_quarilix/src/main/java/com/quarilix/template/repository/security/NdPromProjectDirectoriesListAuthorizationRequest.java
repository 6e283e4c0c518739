/*
 * Request to list a project's directories. It targets the project, not an entry.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromProject;

public class NdPromProjectDirectoriesListAuthorizationRequest extends NdPromAuthorizationRequest
{
  public NdPromProjectDirectoriesListAuthorizationRequest(NdPromProject project)
  {
    super(project);
  }
}
