/*
 * An event for a removed workspace directory that carries the events of its children and whether
 * it was triggered locally; the shorter constructor sets that flag to false.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

public class NdWorkspaceDirectoryRemovedEvent extends NdWorkspaceEvent 
{
	private NdWorkspaceEvent[] childEvents;
	private boolean triggeredLocally;
	public NdWorkspaceDirectoryRemovedEvent(
		NdWorkspace __workspace, NdLocation __location, NdWorkspaceEvent[] __childEvents)
		throws NdRepositoryException
	{
		this(__workspace,__location,__childEvents,false);
	}
	public NdWorkspaceDirectoryRemovedEvent(
		NdWorkspace __workspace, NdLocation __location, NdWorkspaceEvent[] __childEvents,boolean _isTriggeredLocally)
		throws NdRepositoryException
	{
		// 3 is the event type code of this event
		super(__workspace, __location, 3);
		childEvents = __childEvents;
		triggeredLocally = _isTriggeredLocally;
	}
	public boolean isTriggeredLocally()
	{
		return triggeredLocally;
	}
	public NdWorkspaceEvent[] getChildEvents() 
	{
		// Copies the array so callers cannot change the stored one, though the child events
		// themselves are shared; a null array fails here.
		NdWorkspaceEvent[] rc = new NdWorkspaceEvent[childEvents.length];
		System.arraycopy(childEvents,0,rc,0,rc.length);
		return rc;
	}
}
