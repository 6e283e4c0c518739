package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.base.NdWorkspaceItemLoadingStrategy;
import com.quarilix.repository.naming.NdLocation;

/**
* The default version loading strategy loads the reference version for the reference location;
* all other items are left outside strategy control (null is returned).<p>
*/
public class NdDefaultWorkspaceItemLoadingStrategy
  implements NdWorkspaceItemLoadingStrategy
  {
  /**
   * Only the reference location gets a version. Every other location returns null and stays
   * outside strategy control.
   */
  public String getVersionToLoad(NdWorkspaceItemLoadingContext context, NdLocation location) throws NdRepositoryException
    {
    if (location.equals(context.getReferenceLocation()))
      return context.getReferenceEntryVersion();
    return null;
    }
  }
