/*
 * An entry event signalling that a directory changed; the directory itself is the event source.
 */
package com.quarilix.template.repository.events;

import com.quarilix.template.repository.NdRomDirectory;

public class NdRomDirectoryUpdatedEvent extends NdRomEntryEvent
{
	public NdRomDirectoryUpdatedEvent( Object source )
	{
		super( source );
	}


	/**
	 * A source that is not an NdRomDirectory throws ClassCastException here.
	 */
	public NdRomDirectory getUpdatedDirectory()
	{
		return (NdRomDirectory)getSource();
	}
}
