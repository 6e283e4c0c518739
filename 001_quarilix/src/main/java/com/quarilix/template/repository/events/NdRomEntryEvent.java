/*
 * Common base that lets the four directory and item events share one listener interface.
 */
package com.quarilix.template.repository.events;

import java.util.EventObject;

public abstract class NdRomEntryEvent extends EventObject
{
	public NdRomEntryEvent( Object source )
	{
		super( source );
	}
}
