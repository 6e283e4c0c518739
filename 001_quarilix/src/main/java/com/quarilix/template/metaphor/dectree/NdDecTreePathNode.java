package com.quarilix.template.metaphor.dectree;

/**
 * A node of the decision tree that can be addressed by an <code>NdDecTreePath</code>.
 */
public interface NdDecTreePathNode
{
    NdDecTreePathNode getParentTreePathNode();

    int getIndexInParentNode();

    /**
     * Null ends NdDecTreePath's downward walk and is returned as located.
     */
    NdDecTreePathNode getChildNodeAt(int index);

    boolean isRootNode();
}
