/*
 * Pairs a repository object with a property to name one slot, as in item.property, for use in
 * queries. Two slots are equal when their items are equal and their properties are both null or
 * share a name, and hashCode is built from the same two parts, so slots can serve as hash keys.
 */
package com.quarilix.template.repository.query;

import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;

import java.util.Objects;

/**
 * A representation of a generic slot in a repository object. 
 */
public class NdPromQuerySlot {
	
	private Object item;
	private NdPromGenericProperty property;
	
	public NdPromQuerySlot(Object item, NdPromGenericProperty property) {
		this.item = item;
		this.property = property;
	}

	public Object getItem() {
		return item;
	}

	public NdPromGenericProperty getProperty() {
		return property;
	}
	
	/**
	 * With both parts set, an item whose name is "a" and a property named "count" give "a.count";
	 * a null property gives only the item's name, and a null item gives only the property name.
	 */
	public String toString() {
		String name = "";
		if (property == null) 
			name = nameOf(item);
		else if (item == null)
			name = property.getName();
		
		else {
			StringBuffer buf = new StringBuffer();
			buf.append(nameOf(item)).append(".").append(property.getName());
			name = buf.toString();
		}
		return name;
	}

	private String nameOf(Object item) {
		String name;
		if (item instanceof NdPromNamed) {
			name = ((NdPromNamed) item).getName();
		}
		else
			name = this.item.toString();
		return name;
	}
	
	public int hashCode() {
		int hashCode = 0;
    	if (item != null)
    		hashCode += item.hashCode()/2;
    	if (property != null && property.getName() != null)
    		hashCode += property.getName().hashCode()/2;
    	return hashCode;
    }
    
    public boolean equals(Object obj) {
    	if (!(obj instanceof NdPromQuerySlot))
    		return false;
		NdPromQuerySlot other = (NdPromQuerySlot)obj;
		// Properties are matched by name only, so two distinct property objects with the same name
		// make equal slots.
		return Objects.equals(this.item, other.item) &&
				(this.property == null ? other.property == null :
				other.property != null && Objects.equals(this.property.getName(), other.property.getName()));
    }
}
