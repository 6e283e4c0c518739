/*
 * Read-only pattern view exposing its collection and constraint. NdPromSrlPatternContentImpl
 * obtains these by casting its content objects.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItem;

/**
 * SRL pattern.
 */
public interface NdPromSrlPattern extends
    NdPromSrlTypedEntity, NdPromSrlRulesetItem, NdPromGroupItem, NdPromSrlProjectItem {

  NdPromSrlCollection getSrlCollection();

  NdPromSrlConstraint getSrlConstraint();

}
