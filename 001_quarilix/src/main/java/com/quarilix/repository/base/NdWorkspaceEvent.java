/*
 * Describes a change at a workspace location, carrying the workspace and, when already known, the
 * affected entry and its attributes. A missing entry is looked up from the location on first
 * access and cached. Missing attributes are then read from that entry's container directory and
 * cached as well. The boolean flags qualify the change: versioning origin, attribute-only,
 * version-status-only and locally-deleted modification. Lookup failures surface as
 * NdRepositoryRuntimeException, so the getters declare no checked exception.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

public class NdWorkspaceEvent extends NdAbstractWorkspaceEvent {
    private NdWorkspace workspace;
    /**
     * Null until a constructor supplies it, setWorkspaceEntry sets it, or getWorkspaceEntry finds
     * it.
     */
    private NdWorkspaceEntry workspaceEntry;
    /**
     * Null means not yet loaded; getAttributes fills it on first call.
     */
    private NdRepositoryEntryAttribute[] attributes;
    private boolean onlyAttributesAffected;
    private boolean modificationLocallyDeleted;
    private boolean onlyVersionStatusAffected;
    private boolean versioningEvent;

    /**
     * Same as the four-argument form with versioningEvent false.
     */
    public NdWorkspaceEvent(NdWorkspace workspace, NdLocation location, int type) {
        this(workspace, location, type, false);
    }

    public NdWorkspaceEvent(NdWorkspace workspace, NdLocation location, int type,
                            boolean versioningEvent) {
        super(workspace, location, type);
        this.workspace = workspace;
        this.versioningEvent = versioningEvent;
    }

    /**
     * The base event's source is the repository, not the workspace; the workspace is still kept
     * for entry lookup.
     */
    public NdWorkspaceEvent(NdWorkspace workspace, NdRepository repository,
                            NdLocation location, int type) {
        super(repository, location, type);
        this.workspace = workspace;
        this.versioningEvent = false;
    }

    public NdWorkspaceEvent(NdWorkspace workspace, NdWorkspaceEntry workspaceEntry,
                            NdLocation location, int type, boolean versioningEvent) {
        super(workspace, location, type);
        this.workspace = workspace;
        this.workspaceEntry = workspaceEntry;
        this.versioningEvent = versioningEvent;
    }

    public NdWorkspaceEvent(NdWorkspace workspace, NdWorkspaceEntry workspaceEntry,
                            NdRepositoryEntryAttribute[] attributes, int type)
            throws NdRepositoryException {
        this(workspace, workspaceEntry, attributes, type, false);
    }

    public NdWorkspaceEvent(NdWorkspace workspace, NdWorkspaceEntry workspaceEntry,
                            NdRepositoryEntryAttribute[] attributes, int type,
                            boolean versioningEvent) throws NdRepositoryException {
        // workspaceEntry must be non-null, because its location is read before any field is set.
        super(workspace, workspaceEntry.getLocation(), type);
        this.workspace = workspace;
        this.workspaceEntry = workspaceEntry;
        this.attributes = attributes;
        this.versioningEvent = versioningEvent;
    }

    public NdWorkspaceEvent(NdWorkspace workspace, NdRepository repository,
                            NdWorkspaceEntry workspaceEntry, NdRepositoryEntryAttribute[] attributes,
                            int type) throws NdRepositoryException {
        super(repository, workspaceEntry.getLocation(), type);
        this.workspace = workspace;
        this.workspaceEntry = workspaceEntry;
        this.attributes = attributes;
        this.versioningEvent = false;
    }

    /**
     * Copies the location and type from the version manager event, marks the event as a versioning
     * event, and carries over the attribute-only flag.
     */
    public NdWorkspaceEvent(NdWorkspace workspace, NdWorkspaceVersionManagerEvent vmEvent) {
        this(workspace, vmEvent.getLocation(), vmEvent.getEventType(), true);
        this.workspace = workspace;
        setOnlyAttributesAffected(vmEvent.areOnlyAttributesAffected());
    }

    public NdWorkspace getWorkspace() {
        return workspace;
    }

    /**
     * A lookup that returns null is not cached, so every later call repeats the lookup until an
     * entry is found.
     */
    public NdWorkspaceEntry getWorkspaceEntry() {
        try {
            if (workspaceEntry == null)
                workspaceEntry = NdRepositorySupport.lookupWorkspaceEntry(workspace, getLocation());
            return workspaceEntry;
        } catch (NdRepositoryException re) {
            throw new NdRepositoryRuntimeException(re);
        }
    }

    public NdRepositoryEntryAttribute[] getAttributes() {
        try {
            // An empty array is cached when no entry exists, so the lookup is not repeated; a
            // non-null array is never reloaded.
            if (attributes == null) {
                NdWorkspaceEntry entry = getWorkspaceEntry();
                if (entry != null)
                    attributes =
                            entry.getContainerDirectory().getRepositoryEntryAttributes(entry);
                else
                    attributes = new NdRepositoryEntryAttribute[0];
            }
            return attributes;
        } catch (NdRepositoryException re) {
            throw new NdRepositoryRuntimeException(re);
        }
    }

    /**
     * Returns false when no entry can be found, since instanceof on null is false; it may throw
     * NdRepositoryRuntimeException from the lookup.
     */
    public boolean isDirectoryEvent() {
        return getWorkspaceEntry() instanceof NdWorkspaceDirectory;
    }

    public void setOnlyAttributesAffected(boolean onlyAttributesAffected) {
        this.onlyAttributesAffected = onlyAttributesAffected;
    }

    public boolean areOnlyAttributesAffected() {
        return onlyAttributesAffected;
    }

    /**
     * Sets the flag one way only; nothing in this class clears it again.
     */
    public void setModificationIsLocallyDeleted() {
        modificationLocallyDeleted = true;
    }

    public boolean isModificationLocallyDeleted() {
        return modificationLocallyDeleted;
    }

    public boolean isOnlyVersionStatusAffected() {
        return onlyVersionStatusAffected;
    }

    public void setOnlyVersionStatusAffected(boolean onlyVersionStatusAffected) {
        this.onlyVersionStatusAffected = onlyVersionStatusAffected;
    }

    public boolean isVersioningEvent() {
        return versioningEvent;
    }

    /**
     * One-way as well: the flag can be raised after construction but never lowered.
     */
    public void setIsVersioningEvent() {
        versioningEvent = true;
    }

    /**
     * Lets subclasses preset the entry so that getWorkspaceEntry skips its lookup.
     */
    protected void setWorkspaceEntry(NdWorkspaceEntry workspaceEntry) {
        this.workspaceEntry = workspaceEntry;
    }
}
