/*
 * Editable content of an initialize part; every method it has comes from the assignments container
 * content.
 */
package com.quarilix.template.repository.objects.flow;

public interface NdPromFlowInitializeContent extends NdPromFlowAssignmentsContainerContent {
}
