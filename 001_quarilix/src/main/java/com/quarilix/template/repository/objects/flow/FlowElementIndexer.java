/*
 * A flow element that can report the position of another flow element.
 */
package com.quarilix.template.repository.objects.flow;

public interface FlowElementIndexer extends NdPromFlowElement {

    int getFlowElementIndex(NdPromFlowElement element);
}
