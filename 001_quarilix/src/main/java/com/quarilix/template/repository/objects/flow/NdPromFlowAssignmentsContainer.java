package com.quarilix.template.repository.objects.flow;

/**
 *  Interface that defines a container of Assignments.
 */

public interface NdPromFlowAssignmentsContainer
{
    /**
     *  Get the Assignment elements nested within a container.
     *  @return Assignment elements.
     */

    NdPromFlowAssignment[] getFlowAssignments();
}
