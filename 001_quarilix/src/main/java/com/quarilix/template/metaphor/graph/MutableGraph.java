package com.quarilix.template.metaphor.graph;

/**
 * Describes a non-final view of a graph.
 */
public interface MutableGraph extends DagView {
    /**
     * Arcs are given parent first, then child.
     */
    void newArc(NdDAGNode parent, NdDAGNode child);

    void addNode(NdDAGNode node);

    void removeArc(NdDAGNode parent, NdDAGNode child);

    void removeNode(NdDAGNode node);

    void clear();
}
