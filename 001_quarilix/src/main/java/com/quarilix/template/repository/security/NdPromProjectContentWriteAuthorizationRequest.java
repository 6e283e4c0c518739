/*
 * Request to write project-level content. It targets the project as a whole, not an entry.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromProject;

public class NdPromProjectContentWriteAuthorizationRequest extends NdPromAuthorizationRequest
{
  public NdPromProjectContentWriteAuthorizationRequest(NdPromProject project)
  {
    super(project);
  }
}
