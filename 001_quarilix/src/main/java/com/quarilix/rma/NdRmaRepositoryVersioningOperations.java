package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;

/**
 * The interface defining operations against a version-controlled repository.  If the repository is not version controlled
 * then these methods will have no effect.
 */
public interface NdRmaRepositoryVersioningOperations
{   
   /**
    * Updates this repository by checking for changes to resources from a versioned repository
    * and incorporating them into the private workspace.
    * This method updates all of the repository. It is suggested that {@link #update(NdLocation[])} be
    * used instead whenever possible since that method allows performance to be tuned.
    * @exception NdRMAException thrown if an exceptional condition caused the update to fail
    */
   public void update() throws NdRMAException;
   
   /**
    * Updates the input repository locations by checking for changes to resources from a versioned repository
    * and incorporating them into the private workspace.
    * @param repositoryLocations An array of NdLocation objects, that is, project or instance locations
    * @exception NdRMAException thrown if an exceptional condition caused the update to fail
    */
   public void update(NdLocation[] repositoryLocations) throws NdRMAException;

}
