/*
 * Request to read an item's content. As an item request, it is subject to the protection check.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromItem;

public class NdPromItemContentReadAuthorizationRequest extends NdPromItemAuthorizationRequest
{
  public NdPromItemContentReadAuthorizationRequest(NdPromItem promItem)
  {
    super(promItem);
  }
}
