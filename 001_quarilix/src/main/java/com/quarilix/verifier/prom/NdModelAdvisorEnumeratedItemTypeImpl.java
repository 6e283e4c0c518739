package com.quarilix.verifier.prom;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelEnumeratedType;

/**
 * Implementation of NdModelEnumeratedItemType interface that corresponds 
 * to the advisor's model (not the engine's).
 */
public class NdModelAdvisorEnumeratedItemTypeImpl 
	extends NdModelAdvisorAbstractExtClassTypeImpl 
	implements NdModelEnumeratedItemType 
{
	private final NdModelEnumeratedType enumeratedType;
	private final String name;
	private final int order;
	
	/**
	 * Constructor.
	 */
	public NdModelAdvisorEnumeratedItemTypeImpl(NdVerificationAdvisorContextImpl context, NdModelAdvisorEnumeratedTypeImpl enumeratedType, String name, int order, NdPromClass promClass) {
		super(context, 1024, promClass);
		
		NdBaseObject.advAssertNonNull(enumeratedType);
		NdBaseObject.advAssertNonNull(name);

		this.enumeratedType = enumeratedType;
		this.name = name;
		// order is the item's position in its enumeration and, together with the enumeration,
		// decides equality and the hash code.
		this.order = order;
	}

	// from NdModelEnumeratedItemType
	public String getTypeName() {
		// The name is qualified by the enumeration's name, e.g. enum Color with item RED gives
		// "Color.RED".
		return enumeratedType.getTypeName() + '.' + this.name;
	}

	public NdModelEnumeratedType getEnumeratedType() {
		return enumeratedType;
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}
		
	/**
	 * Two items are equal if they belong to the same enumerated type
	 * and have the same order.
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		
		try {
			NdModelEnumeratedItemType item = (NdModelEnumeratedItemType)o;
			// The enumeration is compared by reference. Two items of one enumeration with the same
			// order are equal even if their names differ. Anything that is not an item returns
			// false through the caught cast.
			ret = ((this.enumeratedType == item.getEnumeratedType())  && (this.order == item.getOrder()));
		}
		catch(ClassCastException e) {}
		
		return ret;
	}
	
	/**
	 * Hash code based on the enumerated type and the order.
	 */
	public int hashCode() {
		return this.enumeratedType.hashCode() + this.order;
	}	
	
	public String toString() {
		return "item " + getTypeName() + "(" + this.order + ")";
	}
}
