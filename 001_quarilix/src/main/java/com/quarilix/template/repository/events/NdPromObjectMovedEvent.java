/*
 * A MOVED event whose base container is the destination; the source container and both indices are
 * kept here.
 */
package com.quarilix.template.repository.events;

public class NdPromObjectMovedEvent extends NdPromObjectEvent
{
	/**
	 * Contrast with getPromObjectContainer on the base event, which returns the new container.
	 */
	private Object oldPromObjectContainer;
	private int oldIndex;
	private int newIndex;


	public NdPromObjectMovedEvent( Object source, Object promObject,
		Object oldPromObjectContainer, Object newPromObjectContainer,
		String field, int oldIndex, int newIndex )
	{
		super( source, MOVED, promObject, newPromObjectContainer, field );

		this.oldPromObjectContainer = oldPromObjectContainer;
		this.oldIndex = oldIndex;
		this.newIndex = newIndex;
	}


	public Object getOldPromObjectContainer()
	{
		return oldPromObjectContainer;
	}


	public int getOldIndex()
	{
		return oldIndex;
	}


	public int getNewIndex()
	{
		return newIndex;
	}
}
