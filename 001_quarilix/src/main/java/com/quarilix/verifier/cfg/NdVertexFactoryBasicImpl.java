package com.quarilix.verifier.cfg;

import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdIdGenerator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * is a basic <code>NdVertexFactory</code> implementation returning encapsulated basic flow graph vertices. This
 * implementation does not capture any additional information in the vertices.
 */
public class NdVertexFactoryBasicImpl implements NdVertexFactory {
    private Set stateSet = new HashSet();
    private Set transitionSet = new HashSet();

    private static NdVertexFactory instance;

    public NdVertexFactoryBasicImpl() {
    }

    /**
     * The begin state comes with its outgoing transition already linked both ways. Callers attach
     * the next state to beginState.getSucc(), not directly to the begin state.
     */
    public NdBeginState getBeginState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo) {
        NdBeginState beginState = new NdBeginState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId());
        NdTransition transition = new NdTransition(NdIdGenerator.genId());
        beginState.setSucc(transition);
        transition.addPred(beginState);
        return beginState;
    }

    /**
     * The end state comes with its incoming transition linked both ways. Predecessors connect
     * through endState.getPred().
     */
    public NdEndState getEndState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo) {
        NdEndState endState = new NdEndState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId());
        NdTransition transition = new NdTransition(NdIdGenerator.genId());
        endState.setPred(transition);
        transition.addSucc(endState);
        return endState;
    }

    public NdState getState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo, NdPromAstNode astNode) {
        // Every vertex takes its id from NdIdGenerator, which keeps ids distinct for the id-based
        // equals and hashCode in NdState.
        return new NdState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId(), astNode);
    }

    public NdState getContainerState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo,
                                     NdPromAstNode astNode, NdControlFlowGraph controlFlowGraph) {
        // This variant passes null for the instance name and type.
        return new NdContainerState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId(), astNode, null,
                null, controlFlowGraph);
    }

    /**
     * get a container state
     *
     * @param astNode          the source ast node
     * @param instanceName     the instance name of the model instance
     * @param instanceType     the instance type of the model instance
     * @param controlFlowGraph the cfg to which this state is associated
     * @return a container state
     */
    public NdState getContainerState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo,
                                     NdPromAstNode astNode, String instanceName, NdModelType instanceType,
                                     NdControlFlowGraph controlFlowGraph) {
        return new NdContainerState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId(), astNode, instanceName,
                instanceType, controlFlowGraph);
    }

    public NdState getDummyState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo) {
        return new NdDummyState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId());
    }

    public NdTransition getTransition() {
        return new NdTransition(NdIdGenerator.genId());
    }

    public NdSplitXorTransition getSplitXorTransition() {
        return new NdSplitXorTransition(NdIdGenerator.genId());
    }

    public NdJoinXorTransition getJoinXorTransition() {
        return new NdJoinXorTransition(NdIdGenerator.genId());
    }

    /**
     * Each split-loop transition gets its own new join-loop partner. The split's id is drawn
     * before the join's id because arguments are evaluated left to right.
     */
    public NdSplitLoopTransition getSplitLoopTransition() {
        return new NdSplitLoopTransition(NdIdGenerator.genId(), createJoinLoopTransition());
    }

    private NdJoinLoopTransition createJoinLoopTransition() {
        return new NdJoinLoopTransition(NdIdGenerator.genId());
    }

    public NdSplitOrTransition getSplitOrTransition() {
        return new NdSplitOrTransition(NdIdGenerator.genId());
    }

    public NdJoinOrTransition getJoinOrTransition() {
        return new NdJoinOrTransition(NdIdGenerator.genId());
    }

    public Iterator stateIterator() {
        return stateSet.iterator();
    }

    public Iterator transitionIterator() {
        return transitionSet.iterator();
    }

    /**
     * Created on the first call; later calls return the same object. The public constructor still
     * allows separate factories.
     */
    public static NdVertexFactory getInstance() {
        if (instance == null) {
            instance = new NdVertexFactoryBasicImpl();
        }
        return instance;
    }
}
