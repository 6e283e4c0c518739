/*
 * Declares how a flow's item list is read and edited in two forms: one over real flow items only,
 * and one over generic items, which also covers placeholders.
 */
package com.quarilix.template.repository.objects.flow;

public interface NdPromFlowFlowContent {

    NdPromFlowFlowItemContent[] getFlowFlowItemContents();

    void insertFlowFlowItemContentAt(NdPromFlowFlowItemContent flowFlowItemContent, int index);

    void removeFlowFlowItemContent(NdPromFlowFlowItemContent flowFlowItemContent);

    NdPromFlowGenericFlowItemContent[] getFlowGenericFlowItemContents();

    void insertFlowGenericFlowItemContentAt(NdPromFlowGenericFlowItemContent flowFlowItemContent, int index);

    void removeFlowGenericFlowItemContent(NdPromFlowGenericFlowItemContent flowFlowItemContent);
}
