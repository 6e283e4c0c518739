/*
 * Entity-node view of a flow parameter that carries a generic type and also offers text.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromTextCapable;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContainer;

public interface NdPromFlowParameter 
  extends NdPromFlowEntityNode, NdPromSrlGenericTypeContainer,
          NdPromTextCapable {
}
