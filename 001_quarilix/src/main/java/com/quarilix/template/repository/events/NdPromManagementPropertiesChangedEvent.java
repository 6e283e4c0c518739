/*
 * Carries a change to management properties: the old and new property elements plus the
 * structure-change and value-change events behind the change, all stored as passed. The manager
 * hands it to NdPromManagementPropertiesListener implementations.
 */
package com.quarilix.template.repository.events;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.repository.properties.NdPromManagementPropertiesHolder;

import java.util.EventObject;

public class NdPromManagementPropertiesChangedEvent extends EventObject
{
	private NdInstantiationElement oldManagementProperties;
	private NdInstantiationElement newManagementProperties;

	private NdStructureChangedEvent structureChangeEvent;
	private NdValueChangedEvent valueChangeEvent;


	public NdPromManagementPropertiesChangedEvent( Object source,
		NdInstantiationElement oldManagementProperties,
		NdInstantiationElement newManagementProperties,
		NdStructureChangedEvent structureChangeEvent,
		NdValueChangedEvent valueChangeEvent )
	{
		super( source );

		this.oldManagementProperties = oldManagementProperties;
		this.newManagementProperties = newManagementProperties;

		this.structureChangeEvent = structureChangeEvent;
		this.valueChangeEvent = valueChangeEvent;
	}


	/**
	 * The source is cast when this is called, not when the event is built, so a source of another
	 * type fails with ClassCastException here.
	 */
	public NdPromManagementPropertiesHolder getManagementPropertiesHolder()
	{
		return (NdPromManagementPropertiesHolder)getSource();
	}


	public NdInstantiationElement getOldManagementProperties()
	{
		return oldManagementProperties;
	}


	public NdInstantiationElement getNewManagementProperties()
	{
		return newManagementProperties;
	}


	public NdStructureChangedEvent getStructureChangeEvent()
	{
		return structureChangeEvent;
	}


	public NdValueChangedEvent getValueChangeEvent()
	{
		return valueChangeEvent;
	}
}
