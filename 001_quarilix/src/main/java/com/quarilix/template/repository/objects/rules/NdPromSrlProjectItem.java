package com.quarilix.template.repository.objects.rules;

/**
 * Ruleset node that can appear in project item groups.
 */
public interface NdPromSrlProjectItem {

	/**
	 * Null when the item is not inside a project items group.
	 */
	NdPromSrlProjectItems getContainingSrlProjectItems();

}
