/*
 * Declares a ruleflow functional that is also a group item and project item, with batch,
 * auto-start and poster flags.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItem;

/**
 * This interface represents a Ruleflow functional.
 */
public interface NdPromSrlRuleflowFunctional extends NdPromSrlFunctional, NdPromGroupItem, NdPromSrlProjectItem {

    boolean isBatch();

    boolean isAutoStart();

    boolean isPoster();
}
