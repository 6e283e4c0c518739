package com.quarilix.template.repository.objects.flow;

/**
 *  Interface that defines NdPromFlowAssignment entity node.
 */

public interface NdPromFlowAssignment
extends NdPromFlowEntityNode
{
    /**
     *  Retrieve the value of an Assignment's assignee.
     *  @return The actual value of the assignee.
     */

    String getAssignee();


    /**
     *  Retrieve the NdPromFlowAssignmentBody element
     *  nested within this Assignment element.
     *  @return NdPromFlowAssignmentBody element.
     */

    NdPromFlowAssignmentBody getFlowAssignmentBody();
}
