/*
 * Read-only view of a flow's items that also serves as their FlowElementIndexer.
 */
package com.quarilix.template.repository.objects.flow;

public interface NdPromFlowFlow extends NdPromFlowEntityNode, FlowElementIndexer {
    NdPromFlowFlowItem[] getFlowFlowItems();
}
