package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRoot;

/**
 * Implementation of ROM root directory
 */
public class NdRomRootImpl extends NdRomDirectoryImpl implements NdRomRoot {
    /**
     * Shared empty arrays, returned on every call, so callers must not rely on getting a fresh
     * array.
     */
    private final static NdRepositoryEntryAttribute[] EMPTY_ATTRIBUTES = new NdRepositoryEntryAttribute[0];
    private final static String[] EMPTY_PROPERTY_NAMES = new String[0];

    /**
     * Constructor
     *
     * @param rootDirectory root workspace directory
     * @param location location of root in context
     * @param connectionContext connection context
     */
    NdRomRootImpl(NdWorkspaceDirectory rootDirectory, NdLocation location, NdRomConnectionContext connectionContext) {
        // The location argument is not passed on; null is given in its place.
        super(rootDirectory, null, connectionContext);
    }

    /**
     * Returns connection context for this root directory.
     * @return connection context for this root directory
     */
    public NdRomConnectionContext getConnectionContext() {
        return super.getConnectionContext();
    }

    /**
     * The root has no display name, so both the getter and the setter always throw.
     */
    public String getDisplayName() throws NdRomException {
        throw new NdRomException(
            NdStrings.getString("CouldNotGetDisplayNameToRomRootDirectory")
        );
    }

    public void setDisplayName(String name) throws NdRomException {
        throw new NdRomException(
            NdStrings.getString("CouldNotSetDisplayNameToRomRootDirectory")
        );
    }

    /**
     * Attributes can never be written on the root. Both write paths throw, including any release
     * marking aimed at it.
     */
    void writeAttributes(NdRepositoryEntryAttribute[] attributesToWrite) throws NdRomException {
        throw new NdRomException(
            NdStrings.getString("CannotSetAttributesOnRoot")
        );
    }

    public void setEntryAttributes(NdRepositoryEntryAttribute[] attributesToWrite) throws NdRomException {
        throw new NdRomException(NdStrings.getString("CannotSetAttributesOnRoot"));
    }

    /**
     * The root reports no non-management attributes and no management property names.
     */
    public NdRepositoryEntryAttribute[] getNonManagementPropertyEntryAttributes() throws NdRomException {
        return EMPTY_ATTRIBUTES;
    }

    /**
     * Returns an array of strings, the names of all management properties on this ROM root directory.
     * @return an array of strings, the names of all management properties on this ROM root directory
     */
    public String[] getManagementPropertyNames() throws NdRomException {
        return EMPTY_PROPERTY_NAMES;
    }
}
