/*
 * Reference form of the directory data, with its entry class set to "Repository" when constructed.
 */
package com.quarilix.repository.jndi;

public class NdJndiRepositoryDataRef extends NdJndiRepositoryDirectoryDataRef {


    /**
     * Constructor for the NdJndiRepositoryDataRef object
     */
    public NdJndiRepositoryDataRef() {
        super();
        super.setEntryClass("Repository");
    }

}
