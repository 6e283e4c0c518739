/*
 * An exception holding a detached workspace entry, with a message built from the Detached key and
 * the entry's location.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

public class NdWorkspaceEntryIsDetachedException extends NdRepositoryException 
{
	private NdWorkspaceEntry entry;
	public NdWorkspaceEntryIsDetachedException(NdWorkspaceEntry __entry) 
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
			// getMessage cannot declare the checked exception, so a failed lookup is rethrown as a
			// runtime exception.
			throw new NdRepositoryRuntimeException(__e);
		}
		return NdStrings.formatWithArg("Detached",location);
	}
}
