package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;

/**
 * This interface represents the storage that holds syntax information about a {@link NdPromSrlRule} object.
 * NdPromSrlRuleContent can also be contained in a {@link NdPromSrlRuleset}.
 */
public interface NdPromSrlRuleContent extends NdPromSrlEntityContent, NdPromSrlRulesetItemContent {

    /**
     * Field names for a rule's priority, execution mode, temporal constraints and body. The
     * implementation looks up child nodes by these same strings.
     */
    public static final String FIELD_SRL_PRIORITY = "priority";
    public static final String FIELD_EXECUTION_MODE = "execution-mode";
    public static final String FIELD_TEMPORAL_CONSTRAINTS = "temporal-constraints";
    public static final String FIELD_SRL_RULE_BODY = "body";

    NdPromSrlPriorityTextContent getSrlPriorityContent();

    NdPromTextContent getExecutionModeContent();

    NdPromSrlTemporalConstraintsContent getSrlTemporalConstraintsContent();

    NdPromSrlRuleBodyTextContent getSrlRuleBodyContent();

    void setSrlPriorityContent(NdPromSrlPriorityTextContent content_);

    void setExecutionModeContent(NdPromTextContent contentExecModeContent_);

    void setSrlTemporalConstraintsContent(NdPromSrlTemporalConstraintsContent content_);

    void setSrlRuleBodyContent(NdPromSrlRuleBodyTextContent body);

    /**
     * Redeclared so clone can be called through this interface type, since Object.clone is
     * protected.
     */
    Object clone();
}
