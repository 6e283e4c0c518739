package com.quarilix.template.metaphor.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that represent a MutableGraph.
 */
public class GraphStore implements MutableGraph
{

    /**
     * Connect a node to its named predecessors.
     * @param currentNode Node that receives the predecessors.
     * @param connectedNodes Names of the predecessors of the node.
     * @param currentNodes Current collection of DAG nodes by name.
     */
    private void connectNamedNodes(MutableDagNode currentNode, String[] connectedNodes, Map currentNodes)
    {
        // Each arc is recorded on both ends so that successor and predecessor lists stay mirrored.
        int len = connectedNodes.length;
        for(int i=0;i<len;i++)
        {
            MutableDagNode current = (MutableDagNode) currentNodes.get(connectedNodes[i]);
            // skip names of nodes that do not belong to this DAG
            if (current != null) {
                current.addSuccessor(currentNode);
                currentNode.addPredecessor(current);
            }
        }
    }

    /**
     * Initialize current MutableGraph (DAG)
     * @param nodes Nodes that constitute the DAG.
     * @param connectedNodes The connected nodes of the DAG.
     * @param connectedRootIndex The index of the root node of the connected part of the DAG.
     */
    public void initGraph(List nodes, String[][] connectedNodes, int connectedRootIndex)
    {
        // Resets the disconnected root so that one from an earlier graph does not survive. -1
        // tells buildGraph there is none.
        this.disconnectedRoot = null;

        buildGraph(nodes, connectedNodes, connectedRootIndex, -1);
    }

    /**
     * Build current MutableGraph (DAG).
     * @param nodes Nodes that constitute the DAG.
     * @param connectedNodes The connected nodes of the DAG.
     * @param connectedRootIndex The index of the root node of the connected part of the DAG.
     * @param disconnectedRootIndex The index of the root node of the disconnected part of the DAG, may be negative.
     */
    public void buildGraph(List nodes, String[][] connectedNodes, int connectedRootIndex, int disconnectedRootIndex)
    {
        // connectedNodes[id] lists the predecessor names of nodes.get(id), so it needs at least
        // nodes.size() entries. A negative disconnectedRootIndex leaves disconnectedRoot as it
        // was; initGraph clears it first.
        this.connectedRoot = (MutableDagNode) nodes.get(connectedRootIndex);
        if (disconnectedRootIndex >= 0) {
            disconnectedRoot = (MutableDagNode) nodes.get(disconnectedRootIndex);
        }
        // The caller's list is kept, not copied, so addNode, removeNode and clear change that same
        // list.
        this.nodeList = nodes;
        this.nodesByName.clear();

        int size = nodes.size();
        // Every name is registered before any arc is made, because a predecessor may come later in
        // the list. With duplicate names, the later node wins.
        for (int id = 0; id < size; id++)
        {
            MutableDagNode node = (MutableDagNode)nodes.get(id);
            this.nodesByName.put( node.getName(), node );
        }
        for (int id = 0; id < size; id++)
        {
            MutableDagNode node = (MutableDagNode)nodes.get(id);
            connectNamedNodes( node, connectedNodes[id], nodesByName );
        }

        // the disconnected root cannot be looked up by name
        if (disconnectedRoot != null) {
            // Done after connecting, so arcs named from the disconnected root are still built.
            nodesByName.remove(disconnectedRoot.getName());
        }
    }

    /**
     * Return the DAG node that holds the reference to a single node name.
     * @param name The name of the node.
     */
    public NdDAGNode getNode(String name)
    {
        // Returns null for unknown names and for the disconnected root's name.
        return (NdDAGNode)this.nodesByName.get(name);
    }

    /**
     * Remove the link between two nodes.
     * @param src Source DAG node.
     * @param dst Destination DAG node.
     */
    public void removeArc(NdDAGNode src, NdDAGNode dst)
    {
        MutableDagNode n0 = (MutableDagNode)src;
        MutableDagNode n1 = (MutableDagNode)dst;

        // Nodes are compared by identity, and only the first matching arc is removed.
        int len = n0.getSuccessorCount();
        for(int i=0;i<len;i++)
        {
            if( n0.getSuccessor(i) == dst )
            {
                n0.removeSuccessor(n1);
                n1.removePredecessor(n0);
                break;
            }
        }
        // a node left without predecessors is attached to the disconnected root
        if(( n1.getPredecessorCount() == 0 )&&
           ( this.disconnectedRoot != null )&&
           ( this.disconnectedRoot != src ))
        {
            // Here src is the disconnected root, so newArc does not call removeArc again.
            this.newArc( this.disconnectedRoot, dst );
        }
    }

    /**
     * Remove the links between a node and its predecessors and successors.
     * @param node DAG node that will be removed from the graph.
     */
    public void removeNode(NdDAGNode node)
    {
        MutableDagNode vn = (MutableDagNode)node;
        List dl = new ArrayList( vn.getSuccessors() );
        int len = dl.size();
        for(int i=0;i<len;i++)
        {
            NdDAGNode dst = (NdDAGNode)dl.get(i);
            this.removeArc( node, dst );
        }
        List pl = new ArrayList( vn.getPredecessors() );
        for(int i=0;i<pl.size();i++)
        {
            NdDAGNode pred = (NdDAGNode)pl.get(i);
            if( pred != this.disconnectedRoot )
                this.removeArc( pred, node );
        }
        if(( vn.getPredecessors().size() > 0 )&&
           ( this.disconnectedRoot != null ))
        {
            this.removeArc( this.disconnectedRoot, node );
        }
        this.nodeList.remove( node );
        this.nodesByName.remove( node.getName() );
    }


    public NdDAGNode getConnectedRootNode()
    {
        return this.connectedRoot;
    }


    public NdDAGNode getDisconnectedRootNode()
    {
        return this.disconnectedRoot;
    }

    /** Get a predecessor of a node
     *
     * @param p_node Node to query
     * @param p_subscript Index to query
     * @return a DAG node
     */
    public NdDAGNode getNodePredecessor(NdDAGNode p_node, int p_subscript)
    {
        // An index out of range throws from List.get.
        return (NdDAGNode) ((MutableDagNode) p_node).getPredecessors().get( p_subscript );
    }

    /** Get a list with the nodes that have link with this node
     *
     * @param p_node Node to query
     */
    public List getNodePredecessors(NdDAGNode p_node)
    {
        return ((MutableDagNode) p_node).getPredecessors();
    }

    /** Get number of  nodes that have link with this node
     *
     * @param p_node Node to query
     * @return number of  nodes that have link with this node
     */
    public int getNodePredecessorsCount(NdDAGNode p_node)
    {
        return ((MutableDagNode) p_node).getPredecessors().size();
    }

    /** Get DAG node
     *
     * @param p_node Node to query
     * @param p_subscript Index to Query
     * @return  DAG node
     */
    public NdDAGNode getNodeSuccessor(NdDAGNode p_node, int p_subscript)
    {
        return (NdDAGNode) ((MutableDagNode) p_node).getSuccessors().get(p_subscript);
    }

    /**
     *  Get a list with the successors of a node
     * @param p_node Node to query
     * @return  A list of DAG node
     */
    public List getNodeSuccessors(NdDAGNode  p_node)
    {
        return ((MutableDagNode) p_node).getSuccessors();
    }

    /**
     * Get the number of the successors of a node
     * @param p_node Node to query
     * @return The number of the successors of a node
     */
    public int getNodeSuccessorsCount( NdDAGNode  p_node )
    {
        return ((MutableDagNode) p_node).getSuccessors().size();
    }

    /**
     * Create link between two nodes.
     * @param src Source DAG node.
     * @param dst Destination DAG node.
     */
    public void newArc(NdDAGNode src, NdDAGNode dst)
    {
        ((MutableDagNode)src).addSuccessor( dst );
        ((MutableDagNode)dst).addPredecessor( src );
        // Attaching a node under a real parent detaches it from the disconnected root. dst now has
        // src as a predecessor, so removeArc will not reattach it. When src is the disconnected
        // root, this step is skipped to avoid undoing the new arc.
        if(( this.disconnectedRoot != null )&&
           ( this.disconnectedRoot != src ))
        {
            // a connected node no longer hangs off the disconnected root
            this.removeArc( this.disconnectedRoot, dst );
        }
    }


    public void addNode(NdDAGNode node)
    {
        // A new node starts under the disconnected root when there is one. Otherwise it is added
        // with no arcs.
        if(this.disconnectedRoot != null)
            this.newArc(this.disconnectedRoot, node);

        this.nodeList.add( node );
        this.nodesByName.put( node.getName(), node );
    }


    public List getNodeList()
    {
        return this.nodeList;
    }

    public int getSize()
    {
        // Counts every list entry, the roots included.
        return this.nodeList.size();
    }
    /** Clear the graph
     * Only the connected root and the disconnected root are kept.
     */
    public void clear()
    {
        // remove the successors of the connected root
        this.connectedRoot.removeAllSuccessors();
        // remove the successors of the disconnected root
        if (this.disconnectedRoot != null) {
            this.disconnectedRoot.removeAllSuccessors();
        }
        // clear all nodes
        this.nodesByName.clear();
        this.nodeList.clear();
        // add back only the connected and the disconnected root
        this.nodeList.add( this.connectedRoot );
        if (this.disconnectedRoot != null) {
            this.nodeList.add( this.disconnectedRoot );
        }
        this.nodesByName.put( this.connectedRoot.getName(), this.connectedRoot );
        if (this.disconnectedRoot != null) {
            // the disconnected root cannot be looked up by name
            this.nodesByName.remove( this.disconnectedRoot.getName() );
        }
    }

    /** the connected root node of the DAG.
     */
    private MutableDagNode connectedRoot;

    /** this is the disconnected root of the graph (if it exists).
     */

    private MutableDagNode disconnectedRoot;

    /** the nodes by name
     */
    private Map nodesByName = new HashMap();

    /** the list of all nodes
     */
    private List nodeList;

}
