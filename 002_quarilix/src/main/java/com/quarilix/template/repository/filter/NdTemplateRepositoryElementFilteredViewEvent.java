package com.quarilix.template.repository.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;

import java.util.EventObject;

/**
	Filtered views generate events when their selected elements change. Changes are qualified by one of the following four events:
	<ul>
		<li><code>EVENT_ADDED</code>: an element matching the filter of the view has been added.
		<li><code>EVENT_MODIFIED</code>: an element matching the filter of the view has been modified.
		<li><code>EVENT_REMOVED</code>: an element matching the filter of the view has been removed.
		<li><code>EVENT_RESET</code>: the selection of the view may have changed in ways that are not individually reported;
		listeners should discard their known elements and read the view again.
	</ul>
	<p>
	<code>getSource()</code> returns the <code>NdTemplateRepositoryViewManager</code> given at construction.
*/
public class NdTemplateRepositoryElementFilteredViewEvent extends EventObject
{
	/** An event type which reports that an element matching the view filter has been added. */
	public static final int EVENT_ADDED = 0;

	/** An event type which reports that an element matching the view filter has been modified. */
	public static final int EVENT_MODIFIED = 1;

	/** An event type which reports that an element matching the view filter has been removed. */
	public static final int EVENT_REMOVED = 2;

	/** An event type which reports that the selection of the view may have changed as a whole. */
	public static final int EVENT_RESET = 3;

	/**
	 * Stored as given, without a null check. For EVENT_RESET the change concerns the whole
	 * selection, so listeners should re-read the view rather than rely on this element.
	 */
	private NdTemplateRepositoryElement element;
	/**
	 * Not checked against the EVENT_ constants; any int passed to the constructor is returned
	 * unchanged by getEventType.
	 */
	private int eventType;

	/**
		Creates a <code>NdTemplateRepositoryElementFilteredViewEvent</code> with the <code>NdTemplateRepositoryViewManager</code> as its source, and which
		reports changes involving this element.

		@param manager the <code>NdTemplateRepositoryViewManager</code> used as the event source
		@param element the <code>NdTemplateRepositoryElement</code> the event is about
		@param eventType the type of change, one of the <code>EVENT_</code> constants
	*/
	protected NdTemplateRepositoryElementFilteredViewEvent(NdTemplateRepositoryViewManager manager, NdTemplateRepositoryElement element, int eventType)
	{
		// EventObject throws IllegalArgumentException for a null source, so a manager is always
		// required. getSource() returns it typed only as Object.
		super(manager);
		// The constructor is protected, so only this package or a subclass can create these
		// events.
		this.element = element;
		this.eventType = eventType;
	}

	/**
		Reports the element with which this event is associated.

		@return the <code>NdTemplateRepositoryElement</code> this event is about
	*/
	public NdTemplateRepositoryElement getElement() { return element; }

	/**
		Reports the type of change associated with this event. The change may have been an addition, modification or removal of an element, or a reset which
		requires view listeners to re-synch their contents.
		<p>
		Valid event types are:
			<ul>
				<li><code>EVENT_ADDED</code></li>
				<li><code>EVENT_MODIFIED</code></li>
				<li><code>EVENT_REMOVED</code></li>
			</ul>
		or
			<ul>
				<li><code>EVENT_RESET</code></li>
			</ul>
		These constants are member of <code>NdTemplateRepositoryElementFilteredViewEvent</code>.
		<p>

		@return the type of change associated with this event. See the description above for valid event types.
	*/
	public int getEventType() { return eventType; }
}
