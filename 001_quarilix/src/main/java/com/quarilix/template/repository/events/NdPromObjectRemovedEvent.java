/*
 * A REMOVED event that records the index the object held before removal.
 */
package com.quarilix.template.repository.events;

public class NdPromObjectRemovedEvent extends NdPromObjectEvent
{
	private int oldIndex;


	public NdPromObjectRemovedEvent( Object source,
		Object promObject, Object promObjectContainer, String field, int oldIndex )
	{
		super( source, REMOVED, promObject, promObjectContainer, field );

		this.oldIndex = oldIndex;
	}


	public int getOldIndex()
	{
		return oldIndex;
	}
}
