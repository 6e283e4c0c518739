/*
 * Adds a PROM-specific check to the repository authorization manager contract. Implementations
 * throw to deny a request.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.base.NdRepositoryAuthorizationManager;

public interface NdPromAuthorizationManager extends NdRepositoryAuthorizationManager
{
  void checkPromAuthorizationRequest(NdPromAuthorizationRequest request) throws NdPromAuthorizationException;
}
