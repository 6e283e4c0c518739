/*
 * Exposes a decision table node structure through the DagView interface. It keeps the connected
 * root node and a node index given at construction. Successor and predecessor queries cast the
 * node argument to MutableDagNode and delegate to it, so every node passed in must implement that
 * interface.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.DagView;
import com.quarilix.template.metaphor.graph.MutableDagNode;

import java.util.List;

public class DecTableGraph implements DagView
{
    /**
     * Set once by the constructor and returned as is by getConnectedRootNode.
     */
    private NdDAGNode rootNode;
    private int nodeIndex;

    public DecTableGraph(NdDecTableInstanceModel model, NdDAGNode dagRootNode, int dagNodeIndex)
    {
        rootNode = dagRootNode;
        nodeIndex = dagNodeIndex;
    }

    public NdDAGNode getConnectedRootNode()
    {
        return rootNode;
    }

    public NdDAGNode getDisconnectedRootNode()
    {
        return null;
    }

    public int getSize()
    {
        return 0;
    }

    /**
     * The count comes from the node itself; a node that is not a MutableDagNode causes a
     * ClassCastException here.
     */
    public int getNodeSuccessorsCount(NdDAGNode node)
    {
        return ((MutableDagNode) node).getSuccessorCount();
    }

    public List getNodeSuccessors(NdDAGNode node)
    {
        return ((MutableDagNode) node).getSuccessors();
    }

    public List getNodePredecessors(NdDAGNode node)
    {
        return ((MutableDagNode) node).getPredecessors();
    }

    public int getNodePredecessorsCount(NdDAGNode node)
    {
        return ((MutableDagNode) node).getPredecessorCount();
    }

    /**
     * Bounds on successorIndex are checked by the node's own getSuccessor, not by this view.
     */
    public NdDAGNode getNodeSuccessor(NdDAGNode node, int successorIndex)
    {
        return ((MutableDagNode) node).getSuccessor(successorIndex);
    }

    public NdDAGNode getNodePredecessor(NdDAGNode node, int predecessorIndex)
    {
        return ((MutableDagNode) node).getPredecessor(predecessorIndex);
    }

    public NdDAGNode getNode(String nodeId)
    {
        return null;
    }

    public List getNodeList()
    {
        return null;
    }

    public int getNodeIndex()
    {
        return nodeIndex;
    }
}
