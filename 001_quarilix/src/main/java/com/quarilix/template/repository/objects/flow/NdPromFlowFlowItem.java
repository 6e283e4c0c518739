/*
 * Read-only view of a named, queriable flow item that also has a comment and can build its full
 * name.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.query.NdPromQueriable;

public interface NdPromFlowFlowItem extends NdPromFlowEntityNode, NdPromNamed, NdPromQueriable, NdPromFlowElement {
    String getComment();
}
