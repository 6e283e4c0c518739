package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;

/**
 * This interface represents the storage that holds syntax information about a {@link NdPromSrlRuleflowFunctional} object. 
 */
public interface NdPromSrlRuleflowFunctionalContent extends NdPromSrlFunctionalContent, NdPromGroupItemContent {

    /**
     * Redeclared so clone is public through this interface rather than protected as on Object.
     */
    Object clone();
}
