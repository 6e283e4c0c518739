package com.quarilix.template.repository.events;

import com.quarilix.util.NdNotImplementedYetException;

import java.util.EventObject;

/**
 * Base class of the PROM object events. Each subclass constructor fixes the type that getID
 * returns.
 */
public abstract class NdPromObjectEvent extends EventObject
{
	// ### Event types. ###


	public static final int ADDED = 0;
	public static final int REMOVED = 1;
	public static final int MODIFIED = 2;
	public static final int MOVED = 3;

	/**
	 * Events of these two types carry null for the container and the field.
	 */
	public static final int RESOLVED_CONTENT_MODIFIED = 4;
	public static final int INSTANCE_CHANGE = 5;


	private int eventType;

	private Object promObject;
	private Object promObjectContainer;

	// The field in the container on which the event occured.
	private String fieldName;


	protected NdPromObjectEvent( Object source, int eventType,
		Object promObject, Object promObjectContainer, String fieldName )
	{
		super( source );

		this.eventType = eventType;

		this.promObject = promObject;
		this.promObjectContainer = promObjectContainer;
		this.fieldName = fieldName;
	}


	/**
	 * Returns one of the type constants above, for example MOVED (3) for NdPromObjectMovedEvent.
	 */
	public int getID()
	{
		return eventType;
	}


	public Object getPromObject()
	{
		return promObject;
	}


	public Object getPromObjectContainer()
	{
		return promObjectContainer;
	}


	// The fieldName in the promObjectContainer context
	// on which the event occured.
	public String getField()
	{
		return fieldName;
	}


	// ### Not yet implemented. ###


	public Object[] getAffectedPromOjects()
	{
		throw new NdNotImplementedYetException();
	}
}
