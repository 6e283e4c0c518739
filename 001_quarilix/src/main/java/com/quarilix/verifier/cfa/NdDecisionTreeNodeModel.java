/*
 * Decision DAG node with a single parent, which makes it a tree node.
 */
package com.quarilix.verifier.cfa;

public interface 
    NdDecisionTreeNodeModel
extends
    NdDecisionDAGNodeModel
{
    public NdDecisionTreeNodeModel getParent();
}
