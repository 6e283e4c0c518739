/*
 * Reports an entry removed from a directory; the directory is the source and the removed entry
 * object is carried along.
 */
package com.quarilix.template.repository.events;

import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;

public class NdRomEntryRemovedEvent extends NdRomEntryEvent
{
	private NdRomEntry removedEntry;


	public NdRomEntryRemovedEvent( Object source, NdRomEntry entry )
	{
		super( source );

		removedEntry = entry;
	}


	/**
	 * Same cast as the other entry events; the source must be an NdRomDirectory.
	 */
	public NdRomDirectory getParentDirectory()
	{
		return (NdRomDirectory)getSource();
	}


	public NdRomEntry getRemovedEntry()
	{
		return removedEntry;
	}
}
