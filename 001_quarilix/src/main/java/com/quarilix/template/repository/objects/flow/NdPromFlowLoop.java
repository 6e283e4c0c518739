/*
 * Read-only view of a loop flow item: its variables, initialize, test and modify parts, and nested
 * flow, plus indexing of flow elements.
 */
package com.quarilix.template.repository.objects.flow;

public interface NdPromFlowLoop extends NdPromFlowFlowItem, FlowElementIndexer {

    NdPromFlowVariable[] getFlowVariables();
    NdPromFlowInitialize getFlowInitialize();
    NdPromFlowTest getFlowTest();
    NdPromFlowModify getFlowModify();
    NdPromFlowFlow getFlowFlow();
}
