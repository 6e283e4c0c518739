/*
 * Request to write an item's content. As an item request, it is subject to the protection check.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromItem;

public class NdPromItemContentWriteAuthorizationRequest extends NdPromItemAuthorizationRequest
{
  public NdPromItemContentWriteAuthorizationRequest(NdPromItem promItem)
  {
    super(promItem);
  }
}
