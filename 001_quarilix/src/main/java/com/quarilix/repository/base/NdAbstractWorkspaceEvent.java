package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

import java.util.EventObject;

/**
 * An instance of an <CODE>NdWorkspaceEvent</CODE> is created when changes occur in the contents of the repository. 
 * 
 * @see com.quarilix.repository.base.NdWorkspaceListener
 */
public abstract class NdAbstractWorkspaceEvent extends EventObject {
    /** Workspace was edited */
    public static final int MODIFIED = 1;
    /** New items added to the workspace */
    public static final int ADDED = 2;
    /** Items removed from the workspace */
    public static final int REMOVED = 3;
    /** Workspace was checked out wholy. Status entries for all elements should be reloaded. */
    public static final int CHECKEDOUT = 4;
    /** Called for example, during operations on source control providers so that listeners can invalidate caches. */
    public static final int LOCATION_INVALIDATED = 5;
    /** Items were renamed/moved in the workspace */
    public static final int RENAMED = 6;
    

    /**
     * Affected location, stored as given; it may be null.
     */
    private NdLocation location;
    /**
     * Stored unchecked; expected to be one of the constants 1 to 6 above.
     */
    private int eventType;

    /**
     * The event type is not validated, so values outside MODIFIED through RENAMED are kept as they
     * are.
     */
    public NdAbstractWorkspaceEvent(Object source, NdLocation location, int eventType) {
        super(source);
        this.location = location;
        this.eventType = eventType;
    }

    /**
     * Returns the location affected by this event.
     * 
     * @return The location affected by this event.
     */
    public NdLocation getLocation() {
        return location;
    }

    /**
     * Returns true if this event is considered to have impacts on all of the directory structure.
     * 
     * @return true if this event is considered to have impacts on all of the directory structure.
     */
    public abstract boolean isDirectoryEvent();
    
    /** 
     * Returns the type of workspace event. Currently the event type can be one
     * of:
     * 
     * {@link #MODIFIED}
     * {@link #ADDED}
     * {@link #REMOVED}
     * {@link #CHECKEDOUT}
     * {@link #LOCATION_INVALIDATED}
     * {@link #RENAMED}
     *      
     * @return The type of workspace event.
     * 
     * @see #MODIFIED
     * @see #ADDED
     * @see #REMOVED
     * @see #CHECKEDOUT
     * @see #LOCATION_INVALIDATED
     * @see #RENAMED
     */
    public int getEventType() {
        return eventType;
    }
}
