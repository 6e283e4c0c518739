package com.quarilix.template.repository.action;

import java.util.EventObject;

/**
 * This event is generated when something occurs in an action manager.
 * 
 */
public class NdTemplateRepositoryActionManagerEvent extends EventObject
{
    /** This event indicates that an action has been added to the manager. */
    public static final int EVENT_ACTION_ADDED = 0;
    
     /** This event indicates that an action has been removed from the manager. */
    public static final int EVENT_ACTION_REMOVED = 1;
    
     /** This event indicates that an action has been executed in the manager. */
    public static final int EVENT_ACTION_EXECUTED = 2;
    
    /** This event indicates that the manager has been reset. */
    public static final int EVENT_RESET = 3;
    
    /**
     * Constructs a new event.  The action and event type should be specified.
     *
     * @param manager The action manager
     * @param action The action, or null if this event implies no specific action
     * @param eventType The event type
     */
    protected NdTemplateRepositoryActionManagerEvent( NdTemplateRepositoryActionManager manager, NdTemplateRepositoryAction action, int eventType )
    {
        // The manager becomes the event source, so getSource returns it.
        super( manager );
        // May be null for events that concern no single action, such as a reset.
        this.action = action;
        // Expected to be one of the EVENT_ constants, 0 to 3. The value is not checked here, so
        // listeners should tolerate others.
        this.eventType = eventType;
    }
    
    /**
     * Returns the associated action.
     *
     * @return The action
     */
    public NdTemplateRepositoryAction getAction() { return action; }
    
    /**
     * Returns the event type.
     *
     * @return The event type
     */
    public int getEventType() { return eventType; }
    
    private NdTemplateRepositoryAction action;
    private int eventType;
}
