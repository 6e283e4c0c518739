/*
 * Flow type model: a flow entity node that holds SRL generic types, with no members added.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContainer;

public interface NdPromFlowType extends NdPromFlowEntityNode, NdPromSrlGenericTypeContainer {

}
