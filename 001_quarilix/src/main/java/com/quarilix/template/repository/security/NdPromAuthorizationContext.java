/*
 * Contract for tracking the active PROM authorization requests, which are added and removed in
 * nested order.
 */
package com.quarilix.template.repository.security;

public interface NdPromAuthorizationContext
{
  void addRequest(NdPromAuthorizationRequest request);
  void removeRequest(NdPromAuthorizationRequest request);
  NdPromAuthorizationRequest[] getRequests();
  int getCount();
}
