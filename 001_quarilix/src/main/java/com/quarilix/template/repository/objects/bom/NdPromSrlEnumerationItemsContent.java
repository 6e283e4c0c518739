/*
 * Gives the enum-items section both item-container operations and entity-content behavior.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.objects.NdPromEntityContent;

public interface NdPromSrlEnumerationItemsContent extends NdPromSrlEnumerationItemsContainerContent,
		NdPromEntityContent {
}
