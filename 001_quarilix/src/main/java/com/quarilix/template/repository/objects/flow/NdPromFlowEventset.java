/*
 * Read-only view of an eventset flow item, giving its events.
 */
package com.quarilix.template.repository.objects.flow;

public interface NdPromFlowEventset extends NdPromFlowFlowItem, NdPromFlowElement {
    NdPromFlowEvent[] getFlowEvents();
}
