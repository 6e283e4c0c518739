/*
 * A PROM object event of type ADDED that also records the position the object now occupies.
 */
package com.quarilix.template.repository.events;

public class NdPromObjectAddedEvent extends NdPromObjectEvent
{
	/**
	 * The index passed by the caller, stored without any range check.
	 */
	private int newIndex;


	public NdPromObjectAddedEvent( Object source,
		Object promObject, Object promObjectContainer, String field, int newIndex )
	{
		super( source, ADDED, promObject, promObjectContainer, field );

		this.newIndex = newIndex;
	}


	public int getNewIndex()
	{
		return newIndex;
	}
}
