package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;

/**
 * This interface represents the storage that holds syntax information about a {@link NdPromSrlRuleBody} object.
 */

public interface NdPromSrlRuleBodyTextContent extends NdPromTextContent {

    /**
     * Field names for a rule body's condition expression and its then and else statement lists.
     */
    public static final String FIELD_CONDITION_SRL_EXPRESSSION = "rule-condition";
    public static final String FIELD_THEN_SRL_STATMENTS = "rule-action-then";
    public static final String FIELD_ELSE_SRL_STATEMENTS = "rule-action-else";
    
}
