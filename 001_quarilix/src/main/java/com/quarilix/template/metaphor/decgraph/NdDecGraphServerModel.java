/*
 * Marker interface that adds no members to the graph metaphor model.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;

public interface NdDecGraphServerModel extends NdGraphMetaphorModel
{
}
