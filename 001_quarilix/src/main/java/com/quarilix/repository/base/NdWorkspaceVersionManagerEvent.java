package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

/**
 * Event contains the information about changes in entries
 */
public class NdWorkspaceVersionManagerEvent extends NdAbstractWorkspaceEvent {
    private boolean directoryEvent;
    private boolean onlyAttributesAffected;

    /**
     * This constructor defaults onlyAttributesAffected to false.
     */
    public NdWorkspaceVersionManagerEvent(NdWorkspaceVersionManager source, NdLocation location,
                                          boolean directoryEvent, int type) {
        this(source, location, directoryEvent, type, false);
    }

    public NdWorkspaceVersionManagerEvent(NdWorkspaceVersionManager source, NdLocation location,
                                          boolean directoryEvent, int type, boolean onlyAttributesAffected) {
        // The version manager is the event source. NdWorkspaceEvent copies onlyAttributesAffected
        // from this event, but not directoryEvent.
        super(source, location, type);
        this.directoryEvent = directoryEvent;
        this.onlyAttributesAffected = onlyAttributesAffected;
    }

    /**
     * Returns the flag indicating that this event is modification event
     * about some folder
     *
     * @return <code>true</code> - if the event is about folder, <code>false</code> in other case
     */
    public boolean isDirectoryEvent() {
        return directoryEvent;
    }

    /**
     * Returns the flag indicating that this event is modification event
     * about entry's attributes
     *
     * @return <code>true</code> - if the event is about attributes of entry,
     *         <code>false</code> in other case
     */
    public boolean areOnlyAttributesAffected() {
        return onlyAttributesAffected;
    }

}
