package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty;

/**
 * A query slot is a class that can contain an Item(Object) and a Property.
 * Usage:  Useful for combining item and property objects into one object.
 */
public class NdTemplateRepositoryQuerySlot
{
	private Object slotItem;
	private NdTemplateRepositorySrlProperty slotProperty;

	public NdTemplateRepositoryQuerySlot(Object item, NdTemplateRepositorySrlProperty prop)
	{
		slotItem = item;
		slotProperty = prop;
	}

	public Object getItem()
	{
		return slotItem;
	}

	public NdTemplateRepositorySrlProperty getProperty()
	{
		return slotProperty;
	}

	public String toString()
	{
		String retString = "";
		if (null == slotProperty) {
			retString = slotItem.toString();
		} else if ( null == slotItem) {
			retString = slotProperty.getName();
		} else {
			retString = slotItem.toString() + "." + slotProperty.getName();
		}
		return retString;
	}

	public int hashCode()
	{
		int hashVal = 0;

		// Each part is halved before adding. Two halves of int values always fit in an int: the
		// extremes are 1073741823 + 1073741823 and -1073741824 + -1073741824. The property
		// contributes only its name, which matches equals.
		if (null != slotItem)
			hashVal += (slotItem.hashCode() / 2);

		if (null != slotProperty && null != slotProperty.getName())
			hashVal += (slotProperty.getName().hashCode() / 2);

		return hashVal;
	}

	public boolean equals(Object otherQSlot)
	{
		if (!(otherQSlot instanceof NdTemplateRepositoryQuerySlot))
			return false;

		// Item and property may each be null, as in toString and hashCode
		Object otherItem = ((NdTemplateRepositoryQuerySlot)otherQSlot).slotItem;
		NdTemplateRepositorySrlProperty otherProp = ((NdTemplateRepositoryQuerySlot)otherQSlot).slotProperty;
		String propName = (null == slotProperty) ? null : slotProperty.getName();
		String otherPropName = (null == otherProp) ? null : otherProp.getName();

		// Properties are compared by name, not identity. Two slots holding different property
		// objects with the same name and equal items are equal.
		if ((null == slotItem ? null == otherItem : slotItem.equals(otherItem)) &&
			(null == propName ? null == otherPropName : propName.equals(otherPropName)))
			return true;
		else
			return false;
	}
}
