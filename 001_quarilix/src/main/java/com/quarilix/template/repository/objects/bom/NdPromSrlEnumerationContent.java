package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;

/**
 * Content interface for an SRL enumeration.
 *
 */
public interface NdPromSrlEnumerationContent
		extends NdPromSrlEnumerationItemsContainerContent,
		NdPromGroupItemContent, NdPromSrlEntityContent {

	/**
	 * Returns a clone of the entity.
	 *
	 * @return A clone of the content.
	 */
	Object clone();
}
