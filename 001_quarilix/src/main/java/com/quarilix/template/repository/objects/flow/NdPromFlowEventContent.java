/*
 * Declares the editable content of a flow event. It names the record fields, offers getters and
 * setters for the name and condition contents, and takes its assignment methods from
 * NdPromFlowAssignmentsContainerContent.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromFlowEventContent extends NdPromFlowAssignmentsContainerContent, NdPromEntityContent, Cloneable {

    /**
     * These strings are the child names looked up in the event's record.
     */
    static final String FIELD_NAME = "name";    // 1
    static final String FIELD_CONDITION_SRL_EXPRESSION = "condition";   // 0 ?
    static final String FIELD_ASSIGNMENTS = "assignment";   // 0*


    NdPromTextContent getNameContent();
    NdPromFlowConditionTextContent getFlowConditionContent();

    void setNameContent(NdPromTextContent name);
    void setFlowConditionContent(NdPromFlowConditionTextContent condition);

    /**
     * @return a clone of this instance.
     */
    public Object clone();
}
