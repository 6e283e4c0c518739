/*
 * Holds a class's properties list. The list comes from SrlNodeFactory, and each insert or remove
 * fires an added or removed event on "properties" after the base list changes.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertiesContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertyRawContent;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;

import java.util.Vector;

class PropertiesContent extends NdPromSrlPropertiesContentImpl {
	PropertiesContent(NdNamedContent elm, NdPromSrlClassContentImpl parent) {
		super(elm, parent);
	}

	protected Vector getSrlPropertyContentVector() {
		return SrlNodeFactory.createProperties(node(), getParent());
	}
    
	public void insertSrlPropertyContentAt(NdPromSrlPropertyRawContent entity, int index) {
		super.insertSrlPropertyContentAt(entity, index);
		fireObjectAdded(this, this, null, "properties", index);
	}

	public void removeSrlPropertyContent(NdPromSrlPropertyRawContent entity) {
		// The index is read before removal, since the entity can no longer be found afterwards.
		// The event reports where the entity used to be.
		int index = indexOf(entity);
		super.removeSrlPropertyContent(entity);
		fireObjectRemoved(this, this, null, "properties", index);
	}
}
