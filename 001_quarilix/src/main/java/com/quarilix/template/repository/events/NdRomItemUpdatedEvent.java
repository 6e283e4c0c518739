/*
 * An entry event signalling that an item changed; the item is the source.
 */
package com.quarilix.template.repository.events;

import com.quarilix.template.repository.NdPromItem;

public class NdRomItemUpdatedEvent extends NdRomEntryEvent
{
	public NdRomItemUpdatedEvent( Object source )
	{
		super( source );
	}


	public NdPromItem getUpdatedItem()
	{
		// Casts the source on each call, so a source of another type fails here.
		return (NdPromItem)getSource();
	}
}
