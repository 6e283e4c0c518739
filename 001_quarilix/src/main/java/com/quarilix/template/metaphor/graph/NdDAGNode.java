package com.quarilix.template.metaphor.graph;

/**
 * This interface represents a lightweight internal DAG node.
 *
 */
public interface NdDAGNode {
    /**
     * GraphStore indexes nodes by this name, and connections given as name lists are resolved
     * through it, so names should be unique within one graph.
     */
    String getName();

    /**
     * Get the DAG node label.
     *
     * @return  DAG node label
     */
    String getLabel();

    /**
     * Get the DAG node condition label
     *
     * @return  DAG node condition label
     */
    String getConditionLabel();

    /**
     * Is this DAG node an action node?
     *
     * @return true  DAG node is an action node
     * @return false DAG node is not an action node
     */
    boolean isAction();

    /**
     * Is this DAG node a root node?
     *
     * @return true  DAG node is a root node
     * @return false DAG node is not a root node
     */
    boolean isRootNode();

    /**
     * Is this DAG node a synthetic node?
     * @return true  DAG node is a synthetic node
     * @return false DAG node is not a synthetic node
     */
    boolean isSynthetic();

}
