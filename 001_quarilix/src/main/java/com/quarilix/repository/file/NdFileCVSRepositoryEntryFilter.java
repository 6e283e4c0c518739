/*
 * Entry filter that rejects only directories whose name is exactly "CVS"; files and all other
 * directories pass.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;

/**
 * Filters out repository directories named 'CVS'.
 */
public class NdFileCVSRepositoryEntryFilter implements NdRepositoryEntryFilter {

    /**
     * The name of the CVS directories.
     */
    private static final String CVS_DIRECTORY_NAME = "CVS";

    /**
     * Create new instance.
     */
    public NdFileCVSRepositoryEntryFilter() {}

    /////////////////////////////////////////////////////////////////////////////
    // INTERFACE NdRepositoryEntryFilter
    //
    public boolean accepts(NdRepositoryEntry repositoryEntry)
            throws NdRepositoryException {
        // Non-directories short-circuit to true without reading the name. equals is case-sensitive
        // and called on the constant, so a directory named "cvs" passes, a file named "CVS"
        // passes, and a null name is accepted.
        return((!(repositoryEntry instanceof NdRepositoryDirectory))
                || (!CVS_DIRECTORY_NAME.equals(repositoryEntry.getName())));
    }

}
