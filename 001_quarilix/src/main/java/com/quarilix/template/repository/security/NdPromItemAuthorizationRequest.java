/*
 * Base for requests on an item. The manager's protection check applies only to this branch.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromItem;

public abstract class NdPromItemAuthorizationRequest extends NdPromEntryAuthorizationRequest
{
  public NdPromItemAuthorizationRequest(NdPromItem promItem)
  {
    super(promItem);
  }
}
