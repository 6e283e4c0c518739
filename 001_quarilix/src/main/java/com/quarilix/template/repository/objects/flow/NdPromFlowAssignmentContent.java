package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromTextContent;

/**
 *  Interface that defines NdPromFlowAssignmentContent content node.
 */

public interface NdPromFlowAssignmentContent
extends NdPromEntityContent, Cloneable
{
    /**
     *  Name of the field used to associate the Assignment element related to the
     *  Assignee property.
     */

    String FIELD_ASSIGNEE = "name";


    /**
     *  Name of the field used to associate the Assignment element related to the
     *  Condition property.
     */

    String FIELD_SRL_EXPRESSION = "condition";


    /**
     *  Retrieve the value of an Assignment's assignee.
     *  @return The actual value of the assignee.
     */

    NdPromTextContent getAssigneeContent();


    /**
     *  Retrieve the NdPromFlowAssignmentBody element nested within this Assignment element.
     *  @return NdPromFlowAssignmentBody element.
     */

    NdPromFlowAssignmentBodyTextContent getFlowAssignmentBodyContent();


    /**
     *  Setup the Assignment's assignee.
     *  @param content Value of the assignee.
     */

    void setAssigneeContent( NdPromTextContent content );


    /**
     *  Setup the Assignment's FlowAssignmentBody.
     *  @param content Value of the FlowAssignmentBody.
     */

    void setFlowAssignmentBodyContent( NdPromFlowAssignmentBodyTextContent content );

    /**
     * Declared here so an assignment can be copied through the interface without knowing its
     * class. The shown implementation clears its cached assignee and body wrappers in the copy, so
     * the copy rebuilds them from its own named content on first access.
     */
    Object clone();
}
