/*
 * Returns a version only for the reference location. Any other location gets null, which leaves
 * the choice of version to the repository.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

public class NdDefaultWorkspaceItemLoadingStrategy  implements NdWorkspaceItemLoadingStrategy {
    public String getVersionToLoad(NdWorkspaceItemLoadingContext context, NdLocation location) throws NdRepositoryException {
        if (location.equals(context.getReferenceLocation())) {
            return context.getReferenceEntryVersion();
        } else {
            return null;
        }
    }
}
