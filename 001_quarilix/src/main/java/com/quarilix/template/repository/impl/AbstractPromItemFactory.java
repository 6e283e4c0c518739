/*
 * Holds four integer codes set by setters for subclasses to read. The setter names and the fields
 * differ: setFirstIndex fills type, setContentType fills firstLevel and setLastLevel fills
 * lastLevel.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromItemFactory;

/**
 * Base of the item factories named in the schema. The schema manager hands each factory the
 * codes of its schema element; the factory gives them to the items it creates.
 */
public abstract class AbstractPromItemFactory implements NdPromItemFactory
{
	/**
	 * Type, sub type, content type and target codes of the schema element.
	 */
	protected int type;
	protected int subType;
	/**
	 * Filled by setContentType.
	 */
	protected int firstLevel;
	/**
	 * Filled by setLastLevel with its target argument.
	 */
	protected int lastLevel;

	public void setFirstIndex (int type)
	{
		// setFirstIndex writes the type field.
		this.type = type;
	}

	public void setSubType (int subType)
	{
		this.subType = subType;
	}

	public void setContentType (int contentType)
	{
		this.firstLevel = contentType;
	}

	public void setLastLevel (int target)
	{
		this.lastLevel = target;
	}
}
