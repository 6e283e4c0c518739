package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.graph.NdDAGNode;

/**
 * A model providing the root node from which decision tree paths are located.
 */
public interface NdDecTreePathModel
{
    /**
     * The root must also implement NdDecTreePathNode; NdDecTreePath.locateNode casts it.
     */
    NdDAGNode getRootNode();
}
