/*
 * Builds a reason-code list type from a PROM reason code list. It creates one reason code for each
 * entry, in source order, and indexes the codes by name. The list's own name becomes the type
 * name, and each code's type name is this name, a dot, and the code's name.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCode;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelReasonCodeListType;
import com.quarilix.verifier.type.NdModelReasonCodeType;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of NdModelReasonCodeListType interface that corresponds 
 * to the advisor's model (not the engine's).
 */
public class NdModelAdvisorReasonCodeListTypeImpl
	extends NdModelAdvisorAbstractTypeImpl 
	implements NdModelReasonCodeListType 
{
	private final String name;
	private final NdModelReasonCodeType items[];
	private final Map itemsByName;
	
	public NdModelAdvisorReasonCodeListTypeImpl(NdPromSrlReasonCodeList promReasonCodeList) {
	
		super(2048);
		
		// The assertion must come before getName is called on the list.
		NdBaseObject.advAssertNonNull(promReasonCodeList);
		
		this.name = promReasonCodeList.getName();
		
		NdPromSrlReasonCode promReasonCodes[] = promReasonCodeList.getSrlReasonCodes();
			
		// A null code array is treated as empty: the list then has no items, and findItem returns
		// null for every name.
		if (promReasonCodes == null) {
			this.items = new NdModelReasonCodeType[0];
		} else {
			this.items = new NdModelReasonCodeType[promReasonCodes.length];
		}
		
		itemsByName = new HashMap();
		
		// The loop is bounded by items.length rather than the source array, so the null case skips
		// it entirely.
		for(int i=0; i<this.items.length; i++) {				
			this.items[i] = new NdModelAdvisorReasonCodeTypeImpl(this, promReasonCodes[i]);
			// If two codes share a name, the map keeps only the later one.
			this.itemsByName.put(this.items[i].getName(), this.items[i]);
		}		
	}

	// from NdModelReasonCodeListType
	public NdModelReasonCodeType[] getItems() {
		// This returns the internal array itself, not a copy.
		return this.items;
	}
	

	// from NdModelReasonCodeListType
	public NdModelReasonCodeType findItem(String name) {	
		NdBaseObject.advAssertNonNull(name);
		// Returns null when no code has this name.
		return (NdModelReasonCodeType)this.itemsByName.get(name);
	}

	// from NdModelType
	public String getTypeName() {
		return this.name;
	}
	
	public String toString() {		
		return "reason code list " + this.getTypeName();		
	}

}
