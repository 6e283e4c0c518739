package com.quarilix.template.metaphor.graph;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;

import java.util.Vector;

/**
 * This is the base class for instance models which have support for the
 * visualization of target elements; it enables the conversion from the element
 * to the graph node.
 */
public abstract class GraphInstanceModel extends NdMetaphorInstanceModel
{
    /**
     *
     * @param element
     *            instantiation element
     * @return the node containing such element
     */
    public abstract ActionCellNode getGraphNodeForInstantiationElement(NdInstantiationElement element);

    /**
     * Derives a label for the node from the given raw Vector, whose element type is not checked
     * here. Failures come back as NdMetaphorModelException.
     */
    public abstract String getInferredNodeLabel( ActionCellNode node, Vector labels )
        throws NdMetaphorModelException;
}
