package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.security.NdRomAuthorizationRequest;

/**
 * Interface to a directory, project or file
 * in a managed data store.
 */

public interface NdRomEntry
{

/**
 * Get the workspace's representation of this entry.
 *
 * @return the workspace entry
 */
    public NdWorkspaceEntry getWorkspaceEntry();

/**
 * Get the workspace being used.
 *
 * @return the workspace
 */
    public NdWorkspace getWorkspace();

/**
 * Get name for use with the repository.
 *
 * @return name for use with the repository
 *
 *
 */

    public String getStorageName();

/**
 * Get name for display.
 *
 * @return name for display
 *
 * @throws NdRomException  ROM error.
 */

    public String getDisplayName()
            throws NdRomException;

/**
 * Get the storage name-based location for the entry.
 *
 * @return the location
 *
 *
 */

    public NdLocation getLocation();

/**
 * Get parent directory for an entry.
 *
 * @return The parent directory.
 *
 * @throws NdRomException  ROM error.
 */

    public NdRomDirectory getParentDirectory()
            throws NdRomException;

/**
 * Get the root directory of the file system that the entry is in.
 *
 * @return The root directory.
 * @throws NdRomException  ROM error.
 */

    public NdRomDirectory getRomRoot()
            throws NdRomException;


/**
 * Get entry management attributes.
 *
 * @param names names of the attributes to get
 * @return The attributes.
 *
 * @throws NdRomException  ROM error.
 */

    public NdRepositoryEntryAttribute[] getEntryAttributes(String[] names)
            throws NdRomException;

/**
 * Get entry attributes that are not management properties.
 *
 * @return The attributes.
 *
 * @throws NdRomException  ROM error.
 */

    public NdRepositoryEntryAttribute[]
        getNonManagementPropertyEntryAttributes()
            throws NdRomException;

    /**
     * Gets the names of the entry's management properties, the counterpart of
     * getNonManagementPropertyEntryAttributes. Each name can be passed to
     * getManagementPropertyValue, or several at once to getManagementPropertyValues.
     */
    public String [] getManagementPropertyNames()
             throws NdRomException;
    /**
     * Gets the value of one management property by name. Like the other lookups here it can throw
     * NdRomException, so callers must handle a failed read.
     */
    public String getManagementPropertyValue(String name)
            throws NdRomException;
    /**
     * Multi-name form of getManagementPropertyValue, reading the values for all the given names in
     * one call; it also reports a ROM error as NdRomException.
     */
    public String [] getManagementPropertyValues(String [] names)
             throws NdRomException;

/**
 * Get version id for entry.
 *
 * @return The version id
 *
 * @throws NdRomException  ROM error.
 */

    public String getVersionId()
            throws NdRomException;

/**
 * Is operation allowed for entry?
 *
 * @param operation operation option
 * @return True if the operation is allowed to succeed.
 *
 * @throws NdRomException ROM error
 */

    public boolean isOperationAllowed(NdRomOperation operation)
            throws NdRomException;


/**
 * Is operation authorized for entry?
 *
 * @param request authorization request
 * @return True if the operation is authorized.
 *
 * @throws NdRomException ROM error
 */

    public boolean isOperationAuthorized(NdRomAuthorizationRequest request)
            throws NdRomException;

/**
 * Reset cached information in the entry.
 *
 */

    public void reset()
            throws NdRomException;

/** Get whether the entry is protected from accidental updates.
 *
 * @return True if it is protected, false if not.
 */

    public boolean isProtected()
            throws NdRomException;

}
