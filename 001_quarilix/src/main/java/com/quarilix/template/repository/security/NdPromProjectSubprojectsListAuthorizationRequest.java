/*
 * Request to list the subprojects of a root project. It carries only that project.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromProject;

public class NdPromProjectSubprojectsListAuthorizationRequest extends NdPromAuthorizationRequest
{
  public NdPromProjectSubprojectsListAuthorizationRequest(NdPromProject rootProject)
  {
    super(rootProject);
  }
}
