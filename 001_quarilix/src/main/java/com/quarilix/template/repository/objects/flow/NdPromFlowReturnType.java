/*
 * Entity-node view of a flow return type that contains a generic type.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContainer;

public interface NdPromFlowReturnType 
  extends NdPromFlowEntityNode, NdPromSrlGenericTypeContainer {
}
