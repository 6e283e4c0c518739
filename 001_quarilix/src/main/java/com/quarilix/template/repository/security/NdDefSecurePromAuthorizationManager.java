/*
 * Enforces protection on PROM item content. openConnection records whether the workspace user is
 * privileged, and closeConnection clears that flag. In between, checkPromAuthorizationRequest
 * denies the outermost request on a protected item unless the security runner allows protected
 * access. Repository-level requests pass here without any check.
 */
package com.quarilix.template.repository.security;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryAuthorizationRequest;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.security.SecurityActionRunnerFactory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdRomException;

public class NdDefSecurePromAuthorizationManager implements NdPromAuthorizationManager
{
  /**
   * Set by openConnection and reset by closeConnection. It stays false when the repository is not
   * a workspace.
   */
  private boolean privileged = false;

  /**
   * Only item requests can count as protected, so project and directory requests yield false. A
   * failure while reading the protection flag is rewrapped as an authorization exception.
   */
  private boolean isProtectedEntryRequest(NdPromAuthorizationRequest request) throws NdPromAuthorizationException
  {
    if(request instanceof NdPromItemAuthorizationRequest)
    {
      NdPromEntry promEntry = ((NdPromItemAuthorizationRequest) request).getTargetPromEntry();
      try
      {
        if(!promEntry.isProtected())
          return false;
        return true;
      }
      catch(NdRomException e)
      {
        throw new NdPromAuthorizationException(e);
      }
    }
    return false;
  }

  public void checkPromAuthorizationRequest(NdPromAuthorizationRequest request) throws NdPromAuthorizationException
  {
    // Nested requests, where the context count is above one, skip this check. As a result, only
    // the outermost request on a protected item is denied.
    if(!privileged 
        && request.isPrimaryRequest()
        && isProtectedEntryRequest(request) 
        && !SecurityActionRunnerFactory.getInstance().isProtectedAccessAllowed())
    {
      throw new NdPromAuthorizationException(NdStrings.getString("AccessToProtectedEntityContentDenied"));
    }
  }

  public void openConnection(NdRepository repository) throws NdRepositoryAuthorizationException
  {
    if(repository instanceof NdWorkspace)
      privileged = ((NdWorkspace)repository).isAuthenticatedUserPrivileged();
  }

  public void checkAuthorizationRequest(NdRepositoryAuthorizationRequest request) throws NdRepositoryAuthorizationException
  {
  }

  public void closeConnection(NdRepository repository) throws NdRepositoryAuthorizationException
  {
    privileged = false;
  }
}
