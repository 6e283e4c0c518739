/*
 * Declares the editable content of a loop flow item. It names the record fields for the loop's
 * parts, offers a getter for each part, insert and remove for the variable list, and a setter for
 * each single part such as initialize, modify, test and the nested flow.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;

public interface NdPromFlowLoopContent extends NdPromFlowFlowItemContent, NdPromEntityContent {

    static final String FIELD_VARIABLES = "variable";
    static final String FIELD_MODIFIERS = "modify";
    static final String FIELD_INITIALIZERS = "initialize";
    static final String FIELD_TEST_SRL_EXPRESSION = "test";
    /**
     * The nested flow is stored under "ruleflow", unlike the decision record, which names its
     * branch flow "flow".
     */
    static final String FIELD_FLOW = "ruleflow";

    NdPromFlowVariableContent[] getFlowVariableContents();
    NdPromFlowInitializeContent getFlowInitializeContent();
    NdPromFlowModifyContent getFlowModifyContent();
    NdPromFlowTestTextContent getFlowTestContent();
    NdPromFlowFlowContent getFlowFlowContent();

    void insertFlowVariableContentAt(NdPromFlowVariableContent variable, int index);
    void removeFlowVariableContent(NdPromFlowVariableContent variable);

    void setFlowInitializeContent(NdPromFlowInitializeContent initialize);
    void setFlowModifyContent(NdPromFlowModifyContent modify);
    void setFlowTestContent(NdPromFlowTestTextContent test);
    void setFlowFlowContent(NdPromFlowFlowContent flow);

    /**
     * @return a clone of this instance.
     */
    public Object clone();
}
