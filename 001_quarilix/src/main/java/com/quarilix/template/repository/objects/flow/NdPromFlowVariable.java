/*
 * Model view of a flow variable: a named, queriable flow entity node that exposes its type and its
 * initial value.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.query.NdPromQueriable;

public interface NdPromFlowVariable extends NdPromFlowEntityNode, NdPromNamed, NdPromQueriable {

	NdPromFlowType getFlowType();
	NdPromFlowValue getFlowValue();
}
