package com.quarilix.template.repository.objects.flow;

/**
 *  Interface that defines a container of Assignments.
 */

public interface NdPromFlowAssignmentsContainerContent
{
    /**
     *  Get the Assignment elements nested within a container.
     *  @return Assignment elements.
     */

    NdPromFlowAssignmentContent[] getFlowAssignmentContents();


    /**
     *  Insert an Assignment into the container.
     *  @param flowAssignmentContent Content of the Assignment.
     *  @param index Index in the container where the Assignment will be inserted.
     */

    void insertFlowAssignmentContentAt( NdPromFlowAssignmentContent flowAssignmentContent, int index );


    /**
     *  Remove an Assignment from the container.
     *  @param flowAssignmentContent Content of the Assignment.
     */

    void removeFlowAssignmentContent( NdPromFlowAssignmentContent flowAssignmentContent );

}
