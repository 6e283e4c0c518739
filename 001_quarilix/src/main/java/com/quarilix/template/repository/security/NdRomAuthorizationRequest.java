/*
 * Marker type shared by ROM authorization requests. It declares no methods.
 */
package com.quarilix.template.repository.security;

public interface NdRomAuthorizationRequest
{
}
