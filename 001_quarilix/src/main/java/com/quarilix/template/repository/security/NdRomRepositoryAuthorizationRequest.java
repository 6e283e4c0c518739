package com.quarilix.template.repository.security;

import com.quarilix.repository.base.NdRepositoryAuthorizationRequest;

/**
 * Represents security request which can be converted
 * to repository security request.
 */
public interface NdRomRepositoryAuthorizationRequest extends NdRomAuthorizationRequest {
    /**
     * Returns the repository authorization request for ROM-specific
     * authorization request used by this security request.
     *
     * @return NdRepositoryAuthorizationRequest  repository security request.
     */
    public NdRepositoryAuthorizationRequest getBaseRepositoryAuthorizationRequest();
}
