package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepositoryException;

/** 
 * The default entry factory for URL repositories.
 */
public class NdUrlRepositoryDefEntryFactory implements NdUrlRepositoryEntryFactory {

    /*
     ******************************
     ***     Constructor       ***
     ******************************
     */
    /** 
     * Default Constructor.
     */
    public NdUrlRepositoryDefEntryFactory() {
    }

    /*
     ******************************
     ***  NdUrlRepositoryEntryFactory Instance Methods   *** 
     ******************************
     */
    /** 
     * Creates a new repository item with the given name under the
     * given directory.
     *  
     * @param parentEntry parent of the entry
     * @param name the entry name
     * @return the entry created
     * @exception NdRepositoryException
     *  thrown if the entry name cannot be created
     */
    public NdUrlRepositoryEntry getUrlRepositoryEntry(NdUrlRepositoryDirectory parentEntry, String name) throws NdRepositoryException {
        // Every name yields an item, never a directory. The name goes through the repository's
        // name manager, so parentEntry must be non-null and reach a repository.
        return new NdUrlRepositoryItem(parentEntry,
            parentEntry.getRepository()
                .getRepositoryEntryNameManager()
                .createName(name));
    }
}
