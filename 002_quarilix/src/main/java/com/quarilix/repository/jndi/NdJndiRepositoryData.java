/*
 * Directory data whose entry class is preset to "Repository" when it is constructed.
 */
package com.quarilix.repository.jndi;

public class NdJndiRepositoryData extends NdJndiRepositoryDirectoryData {

    /**
     * Constructor for the NdJndiRepositoryData object
     */
    public NdJndiRepositoryData() {
        super();
        setEntryClass("Repository");
    }
}
