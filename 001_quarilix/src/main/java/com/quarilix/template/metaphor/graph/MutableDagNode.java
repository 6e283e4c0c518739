/*
 * Extends the read-only node contract with editable successor and predecessor lists. Each add or
 * remove touches one node, so callers such as GraphStore update both ends of an arc themselves.
 */
package com.quarilix.template.metaphor.graph;

import java.util.List;

/**
 * Mutable DAG container interface.
 */
public interface MutableDagNode extends NdDAGNode
{

    List getSuccessors();


    NdDAGNode getSuccessor( int index );


    int getSuccessorCount();


    List getPredecessors();

    NdDAGNode getPredecessor( int index );


    int getPredecessorCount();


    boolean removePredecessor(NdDAGNode node);


    boolean removeSuccessor(NdDAGNode node);


    void addPredecessor(NdDAGNode node);


    void addSuccessor(NdDAGNode node);


    void removeAllSuccessors();


    void removeAllPredecessors();

}
