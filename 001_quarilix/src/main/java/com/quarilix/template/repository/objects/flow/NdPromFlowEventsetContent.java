/*
 * Declares the editable content of an eventset: reading its event contents, inserting one at a
 * position, removing one, and cloning.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityContent;

public interface NdPromFlowEventsetContent extends NdPromFlowFlowItemContent, NdPromEntityContent {
    NdPromFlowEventContent[] getFlowEventContents();

    void insertFlowEventContentAt(NdPromFlowEventContent event, int index);

    void removeFlowEventContent(NdPromFlowEventContent event);

    /**
     * @return a clone of this instance.
     */
    public Object clone();
}
