/*
 * Builds an enumeration type from a PROM class by creating one item for each declared static
 * property, in declaration order. Items are kept both in an array, by position, and in a map, by
 * name. Each item gets this type as its parent and its array index as its order, so item equality
 * depends on this instance and that index. The first, last and positional lookups read the array,
 * and findItem reads the map.
 */
package com.quarilix.verifier.prom;

import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.template.repository.objects.bom.BomEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelEnumeratedType;

import java.util.HashMap;
import java.util.Map;

public class NdModelAdvisorEnumeratedTypeImpl
	extends NdModelAdvisorAbstractTypeImpl 
	implements NdModelEnumeratedType 
{
	private final String typeName;
	private final NdModelEnumeratedItemType items[];
	private final Map itemsByName;
	
	public NdModelAdvisorEnumeratedTypeImpl(NdVerificationAdvisorContextImpl context, String name, NdPromClass promClass) {
	
		// The value passed to the superclass is 33280 when promClass is a BomEnumeration and 512
		// otherwise.
		super((promClass instanceof BomEnumeration) ? 33280 : 512, promClass);
		NdBaseObject.advAssertNonNull(name);
		
		this.typeName = name;
		
		NdExternalProperty properties[] = promClass.getDeclaredStaticProperties();
		// The array is sized to the property count, so three static properties give items with
		// orders 0, 1 and 2.
		this.items = new NdModelEnumeratedItemType[properties.length];	
		itemsByName = new HashMap();
		
		for(int i=0; i<properties.length; i++) {				
			// The declaring class is cast to NdPromClass, so a declaring class of another kind
			// throws ClassCastException.
			this.items[i] = new NdModelAdvisorEnumeratedItemTypeImpl(context, this, properties[i].getName(), i, (NdPromClass)properties[i].getDeclaringClass());
			// If two properties share a name, both stay in the array, but the map keeps only the
			// later one.
			this.itemsByName.put(this.items[i].getName(), this.items[i]);
		}		
	}

	// from NdModelEnumeratedType
	public NdModelEnumeratedItemType[] getItems() {
		// This returns the internal array itself, so a caller that changes it changes this type.
		return this.items;
	}
	
	// from NdModelEnumeratedType
	public NdModelEnumeratedItemType getFirstItem() {
		// With no static properties, both this method and getLastItem throw
		// ArrayIndexOutOfBoundsException.
		return (this.items[0]);
	}
	
	// from NdModelEnumeratedType
	public NdModelEnumeratedItemType getLastItem() {
		return (this.items[this.items.length - 1]);
	}
	
	// from NdModelEnumeratedType
	public NdModelEnumeratedItemType findItem(String name) {	
		NdBaseObject.advAssertNonNull(name);
		// Returns null when no item has this name.
		return (NdModelEnumeratedItemType)this.itemsByName.get(name);
	}

	// from NdModelType
	public String getTypeName() {
		return this.typeName;
	}
	
	public String toString() {		
		return "enum " + this.getTypeName();		
	}
}
