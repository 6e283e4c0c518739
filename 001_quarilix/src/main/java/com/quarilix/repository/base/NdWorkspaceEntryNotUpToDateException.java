/*
 * An exception holding a workspace entry that is not up to date, with a message built from the
 * NotUpToDate key and its location.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

public class NdWorkspaceEntryNotUpToDateException extends NdRepositoryException 
{
	private NdWorkspaceEntry entry;
	public NdWorkspaceEntryNotUpToDateException(NdWorkspaceEntry __entry) 
	{
		entry = __entry;
	}
	public NdWorkspaceEntry getWorkspaceEntry() 
	{
		return entry;
	}
	public String getMessage() 
	{
		NdLocation location;
		try 
		{
			location = entry.getLocation();
		} 
		catch (NdRepositoryException __e) 
		{
			// A failed location lookup still yields a message, formatted with a null location.
			location = null;
		}
		return NdStrings.formatWithArg("NotUpToDate",location);
	}
}
