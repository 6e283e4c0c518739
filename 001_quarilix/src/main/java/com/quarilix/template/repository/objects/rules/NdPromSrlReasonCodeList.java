/*
 * Reason code list that is an SRL entity, a group item and an SRL project item, listing its reason
 * codes.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItem;

public interface NdPromSrlReasonCodeList
	extends NdPromSrlEntity,NdPromGroupItem,NdPromSrlProjectItem {

	
	public NdPromSrlReasonCode[] getSrlReasonCodes();	
	
	
}
