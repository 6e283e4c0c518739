/*
 * Flow test model type that joins the flow entity node, SRL expression container and text-capable
 * interfaces and adds nothing of its own.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromTextCapable;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpressionContainer;

public interface NdPromFlowTest extends NdPromFlowEntityNode, NdPromSrlExpressionContainer,
		NdPromTextCapable {

}
