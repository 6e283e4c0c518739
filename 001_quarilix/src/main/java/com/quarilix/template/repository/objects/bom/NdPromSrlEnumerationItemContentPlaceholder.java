/*
 * Marks an enumeration item that is still unresolved, built either from a key and a flag or around
 * an embedded placeholder, and lets it be stored wherever resolved items can be.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.repository.objects.NdPromAbstractContentPlaceholder;

/**
 * A placeholder for an unresolved BOM enumeration item.
 *
 */
public class NdPromSrlEnumerationItemContentPlaceholder extends NdPromAbstractContentPlaceholder
		implements NdPromSrlEnumerationItemRawContent {

	public NdPromSrlEnumerationItemContentPlaceholder(String oldKey, boolean oldKeyIsGuid) {
		super(oldKey, oldKeyIsGuid);
	}

	NdPromSrlEnumerationItemContentPlaceholder(NdPlaceholder embeddedDelegate) {
		super(embeddedDelegate);
	}
}
