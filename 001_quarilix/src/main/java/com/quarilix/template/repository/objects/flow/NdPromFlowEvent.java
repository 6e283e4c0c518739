/*
 * Read-only view of a flow event: its name, its condition and its assignments, usable as a named,
 * queriable flow node.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.query.NdPromQueriable;

public interface NdPromFlowEvent extends NdPromFlowEntityNode, NdPromNamed, NdPromQueriable {
    String getName();
    NdPromFlowCondition getFlowCondition();
    NdPromFlowAssignment[] getFlowAssignments();
}
