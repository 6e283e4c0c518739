/*
 * Holds the inputs for choosing which version of an item to load into a workspace: the workspace,
 * an optional reference location and version, and two flags. getVersionToLoad passes this context
 * to one of two strategies, picked by overrideVersionManager. allowsDeleted is stored here for
 * whoever reads the context and can be changed after construction.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

public class NdWorkspaceItemLoadingContext {
    private NdWorkspace workspace;
    private NdLocation referenceLocation;
    private String referenceEntryVersion;
    private boolean overrideVersionManager;
    private boolean allowsDeleted;

    /**
     * Has no reference location or version; both flags start true.
     */
    public NdWorkspaceItemLoadingContext(NdWorkspace workspace) {
        this.workspace = workspace;
        this.referenceLocation = null;
        this.referenceEntryVersion = null;
        this.overrideVersionManager = true;
        this.allowsDeleted = true;
    }

    public NdWorkspaceItemLoadingContext(NdWorkspace workspace, NdLocation referenceLocation,
                                         String referenceEntryVersion) {
        this(workspace, referenceLocation, referenceEntryVersion, false);
    }

    /**
     * allowsDeleted always starts false here, unlike the workspace-only constructor; call
     * setAllowsDeleted to change it.
     */
    public NdWorkspaceItemLoadingContext(NdWorkspace workspace, NdLocation referenceLocation,
                                         String referenceEntryVersion, boolean overrideVersionManager) {
        this.workspace = workspace;
        this.referenceLocation = referenceLocation;
        this.referenceEntryVersion = referenceEntryVersion;
        this.allowsDeleted = false;
        this.overrideVersionManager = overrideVersionManager;
    }

    /**
     * With overrideVersionManager true the default strategy is used, otherwise the contemporary
     * one; a new strategy object is created on every call.
     */
    public String getVersionToLoad(NdLocation location) throws NdRepositoryException {
        if (overrideVersionManager)
            return (new NdDefaultWorkspaceItemLoadingStrategy()).getVersionToLoad(this, location);

        return (new NdContemporaryWorkspaceItemLoadingStrategy()).getVersionToLoad(this, location);
    }

    public void setAllowsDeleted(boolean allowsDeleted) {
        this.allowsDeleted = allowsDeleted;
    }

    public boolean allowsDeleted() {
        return allowsDeleted;
    }

    public NdWorkspace getWorkspace() {
        return workspace;
    }

    public NdLocation getReferenceLocation() {
        return referenceLocation;
    }

    public String getReferenceEntryVersion() {
        return referenceEntryVersion;
    }

    public boolean overrideVersionManager() {
        return overrideVersionManager;
    }
}
