package com.quarilix.template.metaphor.graph;

import java.util.List;

/**
 * Interface to query a read-only view of a DAG.
 */
public interface DagView
{
    /** Get the DAG root node
     *
     * @return  DAG root node
     */
    NdDAGNode getConnectedRootNode();

    /** Get the DAG disconnected root node
     *
     * @return  DAG disconnected root node
     */
    NdDAGNode getDisconnectedRootNode();

    /** Get the number of successors of a DAG node
     *
     * @param p_parent Parent node to query
     * @return the number of successors of a DAG node
     */
    int getNodeSuccessorsCount(NdDAGNode p_parent);


    /** Get a list of the successors of a DAG node
     *
     * @param p_parent Parent node to query
     * @return A list of the successors of a DAG node
     */
    List getNodeSuccessors(NdDAGNode p_parent);

    /** Get a list of the predecessors of a DAG node
     *
     * @param node Parent node to query
     * @return A list of the predecessors of a DAG node
     */
    List getNodePredecessors(NdDAGNode node);

    /** Get the number of predecessors for a DAG node
     *
     * @param p_parent Parent node to query
     * @return the number of predecessors for a DAG node
     */
    int getNodePredecessorsCount(NdDAGNode p_parent);

    /** Get a successor DAG node
     *
     * @param p_parent Parent node to query
     * @param p_subscript the successor index
     * @return a successor DAG node
     */
    NdDAGNode getNodeSuccessor(NdDAGNode p_parent, int p_subscript);

    /** Get a predecessor DAG node
     *
     * @param p_parent Parent node to query
     * @param p_subscript the asked predecessor index
     * @return a predecessor DAG node
     */
    NdDAGNode getNodePredecessor(NdDAGNode p_parent, int p_subscript);

    /** Get a DAG node
     *
     * @param p_nodeName name of the asked node
     * @return a DAG node
     */
    NdDAGNode getNode(String p_nodeName);

    /** Get a list of the collection of nodes
     *
     * @return A list of the collection of nodes
     */
    List getNodeList();

    /** Get the size of the graph
     *
     * @return the size of the graph
     */
    int getSize();

}
