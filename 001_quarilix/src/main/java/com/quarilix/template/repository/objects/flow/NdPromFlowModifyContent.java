package com.quarilix.template.repository.objects.flow;

/**
 * Represents modify statement in Ruleflow.
 */
public interface NdPromFlowModifyContent
  extends NdPromFlowAssignmentsContainerContent {
}
