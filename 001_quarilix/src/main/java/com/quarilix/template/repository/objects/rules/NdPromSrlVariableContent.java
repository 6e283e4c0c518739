/*
 * Editable variable content combining group item, typed entity and ruleset item, with settable
 * initial-value text. The FIELD_ constants name the child elements for type and initializer.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;

public interface NdPromSrlVariableContent extends NdPromGroupItemContent, NdPromSrlTypedEntityContent, NdPromSrlRulesetItemContent {
    String FIELD_SRL_GENERIC_TYPE = "type";
    String FIELD_SRL_INITIAL_VALUE = "initializer";

    NdPromSrlInitialValueTextContent getSrlInitialValueContent();
    void setSrlInitialValueContent(NdPromSrlInitialValueTextContent srlInitialValue);

    Object clone();
}
