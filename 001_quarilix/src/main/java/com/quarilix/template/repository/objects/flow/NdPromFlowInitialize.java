/*
 * Read-only view of a loop's initialize part: a flow node that holds assignments.
 */
package com.quarilix.template.repository.objects.flow;

public interface NdPromFlowInitialize extends NdPromFlowEntityNode, NdPromFlowAssignmentsContainer {
}
