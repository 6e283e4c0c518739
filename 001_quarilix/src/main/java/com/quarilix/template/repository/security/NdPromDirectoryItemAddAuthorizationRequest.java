/*
 * Request to add a PROM item to a directory. The directory, not the item, is the target entry, so
 * this is not an item request.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;

public class NdPromDirectoryItemAddAuthorizationRequest extends NdPromDirectoryAuthorizationRequest
{
  private NdPromItem promItem;

  public NdPromDirectoryItemAddAuthorizationRequest(NdPromDirectory directory, NdPromItem promItem)
  {
    super(directory);
    this.promItem = promItem;
  }

  public NdPromItem getPromItem()
  {
    return promItem;
  }
}
