/*
 * A MODIFIED event that keeps the field's value from before and after the change.
 */
package com.quarilix.template.repository.events;

public class NdPromObjectModifiedEvent extends NdPromObjectEvent
{
	/**
	 * Both values are stored as given, with no copy and no comparison between them.
	 */
	private Object oldValue;
	private Object newValue;


	public NdPromObjectModifiedEvent( Object source,
		Object promObject, Object promObjectContainer, String field,
		Object oldValue, Object newValue )
	{
		super( source, MODIFIED, promObject, promObjectContainer, field );

		this.oldValue = oldValue;
		this.newValue = newValue;
	}


	public Object getOldValue()
	{
		return oldValue;
	}


	public Object getNewValue()
	{
		return newValue;
	}
}
