/*
 * Receives all four entry events; NdPromEventManager calls each method from its own fire method,
 * one snapshot per event.
 */
package com.quarilix.template.repository.events;

import java.util.EventListener;

public interface NdRomEntryListener
	extends EventListener
{
	public void entryAdded( NdRomEntryAddedEvent event );
	public void entryRemoved( NdRomEntryRemovedEvent event );

	public void directoryUpdated( NdRomDirectoryUpdatedEvent event );
	public void itemUpdated( NdRomItemUpdatedEvent event );
}
