package com.quarilix.template.metaphor.ruleflow;

/**
 * Marker interface for this package's node infos. It declares no members.
 */
public interface NdFlowNodeInfo extends NdMetaphorFlowNode
{
}
