/*
 * Request to remove a PROM item from a directory. The directory, not the item, is the target
 * entry, so this is not an item request.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;

public class NdPromDirectoryItemRemoveAuthorizationRequest extends NdPromDirectoryAuthorizationRequest
{
  private NdPromItem promItem;

  public NdPromDirectoryItemRemoveAuthorizationRequest(NdPromDirectory directory, NdPromItem promItem)
  {
    super(directory);
    this.promItem = promItem;
  }

  public NdPromItem getPromItem()
  {
    return promItem;
  }
}
