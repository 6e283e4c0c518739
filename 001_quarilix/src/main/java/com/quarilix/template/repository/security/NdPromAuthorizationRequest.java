/*
 * Base of all PROM authorization requests, and it ties each request to its project.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromProject;

public abstract class NdPromAuthorizationRequest implements NdRomAuthorizationRequest
{
  private NdPromProject project;

  public NdPromAuthorizationRequest(NdPromProject project)
  {
    this.project = project;
  }

  public NdPromProject getProject()
  {
    return project;
  }

  /**
   * True when exactly one request is in the project's authorization context, so this is the
   * outermost request.
   */
  public boolean isPrimaryRequest()
  {
    return project.getRomConnectionContext().getPromAuthorizationContext().getCount() == 1;
  }
}
