/*
 * Creates flow graph vertices with fresh ids from NdIdGenerator and records each one in a state
 * set or a transition set, so stateIterator and transitionIterator can list what this factory
 * built. Both sets are synchronized views over weak-keyed maps, so an entry drops out once nothing
 * else refers to the vertex. Begin and end states come pre-wired to their own basic transition,
 * and a split-loop transition is built together with its join-loop partner. The other vertices are
 * returned unconnected. getInstance hands out one shared factory created on first use, while the
 * public constructor gives independent factories with their own sets.
 */
package com.quarilix.verifier.cfg;

import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdIdGenerator;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * is a basic <code>NdVertexFactory</code> implementation returning encapsulated basic flow graph vertices. This
 * implementation does not capture any additional information in the vertices.
 */
public class NdVertexFactoryBasicImpl implements NdVertexFactory {
    /**
     * Weak, so the shared factory does not keep the vertices of finished graphs alive.
     */
    private Set stateSet = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));
    /**
     * Holds transitions only, including the loop join created inside getSplitLoopTransition.
     */
    private Set transitionSet = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));

    /**
     * Assigned on the first getInstance call and reused after that.
     */
    private static NdVertexFactory instance;

    public NdVertexFactoryBasicImpl() {
    }

    /**
     * Uses two ids, the state's first and then the transition's, and links the pair in both
     * directions. The begin state already has a successor and the transition already has its
     * predecessor, so callers attach only the transition's successor.
     */
    public NdBeginState getBeginState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo) {
        NdBeginState beginState = new NdBeginState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId());
        NdTransition transition = new NdTransition(NdIdGenerator.genId());
        beginState.setSucc(transition);
        transition.addPred(beginState);
        stateSet.add(beginState);
        transitionSet.add(transition);
        return beginState;
    }

    /**
     * Works like getBeginState in reverse: the transition already points at the end state, so
     * callers fill only its predecessor.
     */
    public NdEndState getEndState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo) {
        NdEndState endState = new NdEndState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId());
        NdTransition transition = new NdTransition(NdIdGenerator.genId());
        endState.setPred(transition);
        transition.addSucc(endState);
        stateSet.add(endState);
        transitionSet.add(transition);
        return endState;
    }

    public NdState getState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo, NdPromAstNode astNode) {
        // The NdState constructor links astNode back to the new state, so astNode must not be
        // null.
        NdState state = new NdState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId(), astNode);
        stateSet.add(state);
        return state;
    }

    public NdState getContainerState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo,
                                     NdPromAstNode astNode, NdControlFlowGraph controlFlowGraph) {
        // This form passes null for the instance name and type; the next overload supplies both.
        NdState state = new NdContainerState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId(), astNode,
                null, null, controlFlowGraph);
        stateSet.add(state);
        return state;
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
        NdState state = new NdContainerState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId(), astNode,
                instanceName, instanceType, controlFlowGraph);
        stateSet.add(state);
        return state;
    }

    public NdState getDummyState(NdNamingScope namingScopeInfo, NdBranchingScope branchingScopeInfo) {
        NdState state = new NdDummyState(namingScopeInfo, branchingScopeInfo, NdIdGenerator.genId());
        stateSet.add(state);
        return state;
    }

    public NdTransition getTransition() {
        NdTransition transition = new NdTransition(NdIdGenerator.genId());
        transitionSet.add(transition);
        return transition;
    }

    public NdSplitXorTransition getSplitXorTransition() {
        NdSplitXorTransition transition = new NdSplitXorTransition(NdIdGenerator.genId());
        transitionSet.add(transition);
        return transition;
    }

    public NdJoinXorTransition getJoinXorTransition() {
        NdJoinXorTransition transition = new NdJoinXorTransition(NdIdGenerator.genId());
        transitionSet.add(transition);
        return transition;
    }

    public NdSplitLoopTransition getSplitLoopTransition() {
        // Java evaluates arguments left to right, so the split takes its id before the join, while
        // the join is added to transitionSet first.
        NdSplitLoopTransition transition = new NdSplitLoopTransition(NdIdGenerator.genId(), createJoinLoopTransition());
        transitionSet.add(transition);
        return transition;
    }

    private NdJoinLoopTransition createJoinLoopTransition() {
        NdJoinLoopTransition transition = new NdJoinLoopTransition(NdIdGenerator.genId());
        transitionSet.add(transition);
        return transition;
    }

    public NdSplitOrTransition getSplitOrTransition() {
        NdSplitOrTransition transition = new NdSplitOrTransition(NdIdGenerator.genId());
        transitionSet.add(transition);
        return transition;
    }

    public NdJoinOrTransition getJoinOrTransition() {
        NdJoinOrTransition transition = new NdJoinOrTransition(NdIdGenerator.genId());
        transitionSet.add(transition);
        return transition;
    }

    public Iterator stateIterator() {
        // Returns an iterator over the live weak set, so vertices no longer referenced elsewhere
        // may already be gone from it.
        return stateSet.iterator();
    }

    public Iterator transitionIterator() {
        return transitionSet.iterator();
    }

    public static NdVertexFactory getInstance() {
        // The shared factory is created on the first call, and later calls return that same
        // object.
        if (instance == null) {
            instance = new NdVertexFactoryBasicImpl();
        }
        return instance;
    }
}
