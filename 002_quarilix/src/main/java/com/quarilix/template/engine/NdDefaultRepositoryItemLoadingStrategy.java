/*
 * Picks the version of a repository entry to load: when the requested entry name matches the
 * context's entry name, it returns the context's load path, and otherwise null.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;

public class NdDefaultRepositoryItemLoadingStrategy implements
        NdRepositoryItemLoadingStrategy {

    public String getVersionToLoad(NdRepositoryItemLoadingContext context,
            NdRepositoryEntryName entryName) throws NdRepositoryException {
        if (NdRepositorySupport
                .areEntryNamesEqual(context.getEntryName(), entryName))
            return context.getLoadPath();
        else
            return null;
    }

}
