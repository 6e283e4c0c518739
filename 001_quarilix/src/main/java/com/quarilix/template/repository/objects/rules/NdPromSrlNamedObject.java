/*
 * A typed SRL tree entity usable as a ruleset, group and project item, exposing its properties and
 * its initializer.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItem;

/**
 * A named object in the SRL tree.
 * 
 */
public interface NdPromSrlNamedObject
	extends NdPromSrlTypedEntity, NdPromSrlRulesetItem, NdPromGroupItem, NdPromSrlProjectItem
{
	public NdPromSrlProperty[] getSrlProperties();
	public NdPromSrlInitializer getSrlInitializer();
}
