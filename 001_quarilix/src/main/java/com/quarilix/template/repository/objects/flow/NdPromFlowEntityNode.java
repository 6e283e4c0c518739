/*
 * Groups flow node types under NdPromEntityNode without adding any methods.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromEntityNode;

public interface NdPromFlowEntityNode extends NdPromEntityNode {
    // marker interface
}
