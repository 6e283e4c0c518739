package com.quarilix.verifier.cfg;

import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.type.NdModelType;

import java.util.Iterator;

/**
 * NdVertexFactory is a creational interface to support the creation of Control Flow Graph vertices. This
 * generic interface defines the contract for implementations to adhere to.
 */
public interface NdVertexFactory {
    /**
     * get a begin state
     *
     * @param namingScopeInfo   the naming scope information
     * @param branchingScopeInfo the branching scope information
     * @return an NdBeginState object
     */
    public NdBeginState getBeginState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo);

    /**
     * get an end state
     *
     * @param namingScopeInfo   the naming scope information
     * @param branchingScopeInfo the branching scope information
     * @return an NdEndState object
     */
    public NdEndState getEndState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo);

    /**
     * get a state
     *
     * @param namingScopeInfo   the naming scope information
     * @param branchingScopeInfo the branching scope information
     * @param astNode            an NdAstNode object
     * @return an NdStateVertex object
     */
    public NdState getState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo,
                            NdPromAstNode astNode);

    /**
     * get a container state
     *
     * @param namingScopeInfo   the naming scope information
     * @param branchingScopeInfo the branching scope information
     * @param astNode            the ast cfe node generating this state
     * @param controlFlowGraph   the external flow graph holding this node
     * @return an NdStateVertex object
     */
    public NdState getContainerState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo,
                                     NdPromAstNode astNode, NdControlFlowGraph controlFlowGraph);

    /**
     * get a container state
     *
     * @param namingScopeInfo   the naming scope information
     * @param branchingScopeInfo the branching scope information
     * @param astNode            the ast cfe node generating this state
     * @param instanceName       the model instance name associated with this state
     * @param instanceType       the model instance type associated with this state
     * @param controlFlowGraph   the external flow graph holding this node
     * @return an NdStateVertex object
     */
    public NdState getContainerState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo,
                                     NdPromAstNode astNode, String instanceName, NdModelType instanceType,
                                     NdControlFlowGraph controlFlowGraph);

    /**
     * gets a dummy state
     *
     * @param namingScopeInfo   the naming scope information
     * @param branchingScopeInfo the branching scope information
     * @return an NdStateVertex object
     */
    public NdState getDummyState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo);

    /**
     * get a transition
     *
     * @return a transition
     */
    public NdTransition getTransition();

    /**
     * get a split-xor transition
     *
     * @return a split-xor transition
     */
    public NdSplitXorTransition getSplitXorTransition();

    /**
     * get a join-xor transition
     *
     * @return a join-xor transition
     */
    public NdJoinXorTransition getJoinXorTransition();

    /**
     * get a split-or transition
     *
     * @return a split-or transition
     */
    public NdSplitOrTransition getSplitOrTransition();

    /**
     * get a join-or transition
     *
     * @return a join-or transition
     */
    public NdJoinOrTransition getJoinOrTransition();

    /**
     * get a split-loop transition
     *
     * @return a split-loop transition
     */
    public NdSplitLoopTransition getSplitLoopTransition();

    /**
     * gets an iterator for all the states
     *
     * @return an iterator for all the states
     */
    public Iterator stateIterator();

    /**
     * gets an iterator for all the transitions
     *
     * @return an iterator for all the transitions
     */
    public Iterator transitionIterator();
}
