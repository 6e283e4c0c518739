/*
 * Request to read a project's filter. It targets the project, not an entry.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromProject;

public class NdPromProjectFilterReadAuthorizationRequest extends NdPromAuthorizationRequest
{
  public NdPromProjectFilterReadAuthorizationRequest(NdPromProject project)
  {
    super(project);
  }
}
