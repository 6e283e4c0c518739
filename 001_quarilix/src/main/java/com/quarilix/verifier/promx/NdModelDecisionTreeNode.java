package com.quarilix.verifier.promx;

/**
 * Describes a shared API for decision tree nodes.
 */
public interface NdModelDecisionTreeNode extends NdModelDecisionDAGNode
{
    /**
     * @return the parent node
     */
    public NdModelDecisionTreeNode getParentNode();
}
