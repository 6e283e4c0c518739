/*
 * Request to read a project's own attributes. It carries only the project.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromProject;

public class NdPromProjectProjectAttributesReadAuthorizationRequest extends NdPromAuthorizationRequest
{
  public NdPromProjectProjectAttributesReadAuthorizationRequest(NdPromProject project)
  {
    super(project);
  }
}
