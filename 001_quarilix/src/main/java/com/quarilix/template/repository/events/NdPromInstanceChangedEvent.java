/*
 * Wraps an event that changed a PROM instance, passing the instance on as both source and PROM
 * object, with no container and no field.
 */
package com.quarilix.template.repository.events;

import com.quarilix.template.repository.objects.NdPromInstance;

import java.util.EventObject;

public class NdPromInstanceChangedEvent extends NdPromObjectEvent
{
	/**
	 * The event that caused the instance change, kept as given.
	 */
	private EventObject changeEvent;


	public NdPromInstanceChangedEvent( NdPromInstance source, EventObject changeEvent )
	{
		super( source, INSTANCE_CHANGE, source, null, null );

		this.changeEvent = changeEvent;
	}


	public EventObject getChangeEvent()
	{
		return changeEvent;
	}
}
