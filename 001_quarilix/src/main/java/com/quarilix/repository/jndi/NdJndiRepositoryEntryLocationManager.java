package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;

/** Abstract base class for JNDI repository entry location managers.
 */
public abstract class NdJndiRepositoryEntryLocationManager implements NdRepositoryEntryLocationManager{

    /**
     * Starts as "attribute-based" and keeps that value until setRepositoryType is called. No check
     * limits which string may be stored.
     */
    private String repositoryType = "attribute-based";

    /** Constructs an <code>NdJndiRepositoryEntryLocationManager</code>. */
    NdJndiRepositoryEntryLocationManager() {
    } // NdJndiRepositoryEntryLocationManager()

    /** Returns the component name given a location. */
    protected abstract String getComponentName(String location);

    /** Gets the repository type. */
    protected String getRepositoryType() {
        return repositoryType;
    } // getRepositoryType()

    /** Sets the repository type. */
    protected void setRepositoryType(String repositoryType) {
        // Stores the value as given, including null or an empty string, and getRepositoryType then
        // returns exactly that.
        this.repositoryType = repositoryType;
    } // setRepositoryType()

    /*
     * NdRepositoryEntryLocationManager interface
     */

    /** Translates a physical location (i.e., JNDI name) to a logical location (i.e., blazelocation name).
     * @param jndiName The physical location (i.e., JNDI name).
     * @return The logical location (i.e., blazelocation name).
     * @exception NdRepositoryException
     */
    public abstract NdLocation translatePhysicalLocation(String jndiName) throws NdRepositoryException;

    /** Translates a logical location (i.e., blazelocation name) to a physical location (i.e., JNDI name).
     * @param blazeLocation The blazelocation name.
     * @return A string representing the JNDI name.
     * @exception NdRepositoryException
     */
    public abstract String translateLocation(NdLocation blazeLocation) throws NdRepositoryException;

} // NdJndiRepositoryEntryLocationManager
