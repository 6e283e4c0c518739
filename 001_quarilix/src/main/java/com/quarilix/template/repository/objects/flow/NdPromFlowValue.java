/*
 * Flow value model: a flow entity node that holds SRL expressions, with no members added.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.rules.NdPromSrlExpressionContainer;

public interface NdPromFlowValue extends NdPromFlowEntityNode, NdPromSrlExpressionContainer {

}
