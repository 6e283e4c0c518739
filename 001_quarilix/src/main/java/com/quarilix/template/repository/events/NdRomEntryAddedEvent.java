/*
 * Reports an entry added to a directory: the directory is the source, and the new entry is given
 * by its location and an item flag.
 */
package com.quarilix.template.repository.events;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdRomDirectory;

public class NdRomEntryAddedEvent extends NdRomEntryEvent
{
	private NdLocation entryLocation;
	/**
	 * True when the added entry is an item and false otherwise, as the caller states it.
	 */
	private boolean entryIsItem;


	public NdRomEntryAddedEvent( Object source, NdLocation entryLocation, boolean entryIsItem )
	{
		super( source );

		this.entryLocation = entryLocation;
		this.entryIsItem = entryIsItem;
	}


	/**
	 * Cast on each call, so a non-directory source fails here.
	 */
	public NdRomDirectory getParentDirectory()
	{
		return (NdRomDirectory)getSource();
	}


	public NdLocation getEntryLocation()
	{
		return entryLocation;
	}


	public boolean isEntryAnItem()
	{
		return entryIsItem;
	}
}
