/*
 * Marks an entity that exposes its SRL project items as an array.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromEntity;

public interface NdPromSrlProjectItems
	extends NdPromEntity {

    public NdPromSrlProjectItem[]getSrlProjectItems();

}
