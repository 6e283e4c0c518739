/*
 * Typed variable that is also a ruleset item, group item and project item, and exposes an initial
 * value.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItem;

public interface NdPromSrlVariable extends NdPromSrlTypedEntity, NdPromSrlRulesetItem, NdPromGroupItem, NdPromSrlProjectItem {
    NdPromSrlInitialValue getSrlInitialValue();
}
