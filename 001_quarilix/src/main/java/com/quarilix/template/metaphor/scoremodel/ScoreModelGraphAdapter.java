/*
 * Presents a score model and a given root node as a DagView. Successor and predecessor queries
 * cast the node to MutableDagNode and forward the call, so any node passed in must be a
 * MutableDagNode or a ClassCastException follows. Only the connected root and per-node links are
 * answered; the disconnected root, lookup by name, the node list and the size return null, null,
 * null and 0.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.graph.DagView;
import com.quarilix.template.metaphor.graph.MutableDagNode;
import com.quarilix.template.metaphor.graph.NdDAGNode;

import java.util.List;

/**
 * Trivial adapter exposing a score model's node graph as a DagView.
 */
public class ScoreModelGraphAdapter implements DagView 
{
  private final NdDAGNode connectedRoot;
  private final NdScoreModelInstanceModel model;
  
  public ScoreModelGraphAdapter(NdScoreModelInstanceModel model, NdDAGNode connectedRoot) 
    {
    this.connectedRoot = connectedRoot;
    this.model = model;
    }

  public NdScoreModelInstanceModel getModel()
    {
    return model;
    }

  public NdDAGNode getConnectedRootNode() 
    {
    return connectedRoot;
    }

  public NdDAGNode getDisconnectedRootNode()
    {
    return null;
    }

  public int getNodeSuccessorsCount(NdDAGNode node)
    {
    // The cast here and in the other per-node methods is what ties this view to MutableDagNode;
    // counts and indexed lookups come straight from the node.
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

  public NdDAGNode getNodeSuccessor(NdDAGNode node, int index)
    {
    return ((MutableDagNode) node).getSuccessor(index);
    }

  public NdDAGNode getNodePredecessor(NdDAGNode node, int index)
    {
    return ((MutableDagNode) node).getPredecessor(index);
    }

  public NdDAGNode getNode(String name) 
    {
    return null;
    }

  public List getNodeList() 
    {
    return null;
    }

  public int getSize() 
    {
    return 0;
    }
}
