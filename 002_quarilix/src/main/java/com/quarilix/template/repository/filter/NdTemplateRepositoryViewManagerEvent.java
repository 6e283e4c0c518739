package com.quarilix.template.repository.filter;

import java.util.EventObject;

/**
	View managers generate events when their views change.
*/
public class NdTemplateRepositoryViewManagerEvent extends EventObject
{
	/** An event type for <code>NdTemplateRepositoryViewManager</code> which reports an addition. */
	public static final int EVENT_VIEW_ADDED = 0;

	/** An event type for <code>NdTemplateRepositoryViewManager</code> which reports a removal. */
	public static final int EVENT_VIEW_REMOVED = 1;

	/** An event type for <code>NdTemplateRepositoryViewManager</code> which reports that an <code>NdTemplateRepositoryElementFilteredView</code> has been executed. */
	public static final int EVENT_VIEW_EXECUTED = 2;

	/** An event type for <code>NdTemplateRepositoryViewManager</code> which reports that its views may have changed as a whole. */
	public static final int EVENT_RESET = 3;

	/**
	 * Stored as given, without a null check. With EVENT_RESET the change concerns all views, not
	 * just this one.
	 */
	private NdTemplateRepositoryElementFilteredView view;
	/**
	 * Any int is accepted; values outside 0 to 3 reach listeners unchanged.
	 */
	private int eventType;

	/**
		Creates a <code>NdTemplateRepositoryViewManagerEvent</code> with the <code>NdTemplateRepositoryViewManager</code> as its source, and which
		reports changes involving this <code>NdTemplateRepositoryElementFilteredView</code>.

		@param manager the <code>NdTemplateRepositoryViewManager</code> generating the event
		@param view the <code>NdTemplateRepositoryElementFilteredView</code> the event is about
		@param eventType the type of change, one of the <code>EVENT_</code> constants
	*/
	protected NdTemplateRepositoryViewManagerEvent(NdTemplateRepositoryViewManager manager, NdTemplateRepositoryElementFilteredView view, int eventType)
	{
		// EventObject rejects a null source with IllegalArgumentException, so the manager is
		// required even though only view and type are kept here.
		super(manager);
		this.view = view;
		this.eventType = eventType;
	}

	/**
		Reports the view with which this event is associated.
		
		@return the <code>NdTemplateRepositoryElementFilteredView</code> this event is about.
	*/
	public NdTemplateRepositoryElementFilteredView getView() { return view; }

	/**
		Reports the type of change associated with this event. The change may have been an addition, removal, execution, or some other
		change which requires listeners to re-synch their contents.
		<p>
		Valid event types are:
			<ul>
				<li><code>EVENT_VIEW_ADDED</code></li>
				<li><code>EVENT_VIEW_REMOVED</code></li>
			</ul>
		or
			<ul>
				<li><code>EVENT_VIEW_EXECUTED</code></li>
			</ul>
		or
			<ul>
				<li><code>EVENT_RESET</code></li>
			</ul>

		These constants are member of <code>NdTemplateRepositoryViewManagerEvent</code>.
		<p>

		@return the type of change associated with this event. See the description above for valid event types.
	*/
	public int getEventType() { return eventType; }
}
