package com.quarilix.verifier.cfg;

import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.prom.NdPromAstNode;

import java.util.Iterator;

/**
 * The common interface implemented by all sub control flow graphs.
 *
 */
public interface NdControlFlowGraph {

    /*-------------------------------------------------------------------------*/

    /**
     * Get the id of the AST token of this CFG.
     *
     * @return the id of the AST token of this CFG.
     */
    public int getAstTokenId();

    /*-------------------------------------------------------------------------*/

    /**
     * Get the AST token of this CFG.
     *
     * @return the AST token of this CFG.
     */
    public NdPromAstNode getAstToken();

    /*-------------------------------------------------------------------------*/

    /**
     * Get the AST token label.
     *
     * @return the AST token label.
     */
    public String getAstNodeLabel();

    /*-------------------------------------------------------------------------*/

    /**
     * Set the AST token of this CFG.
     *
     * @param node the AST token.
     */
    public void setAstToken(NdPromAstNode node);

    /*-------------------------------------------------------------------------*/

    /**
     * Get the begin state of this CFG.
     *
     * @return the begin state of this CFG.
     */
    public NdBeginState getBegin();

    /*-------------------------------------------------------------------------*/

    /**
     * Get the end state of this CFG.
     *
     * @return the end state of this CFG.
     */
    public NdEndState getEnd();

    /*-------------------------------------------------------------------------*/

    /**
     * Inserts a vertex in the control flow graph as successor of the given vertex.
     */
    public NdStateVertex insertBasicSuccessor(
          NdStateVertex to, NdPromAstNode node, Object guts);

    /*-------------------------------------------------------------------------*/

    /**
     * Inserts a branching of <code>flow</code> to the <code>flows</code> array
     * starting from the vertex <code>to</code>.
     */
    public NdControlFlowGraph insertXorSuccessor(NdBranchingScope branchingScope,
                                                 NdStateVertex to,
                                                 NdControlFlowGraph[] flows);

    /**
     * Predecessor form of insertXorSuccessor, taking the vertex to insert from. The startIndex and
     * size arguments select which entries of flows take part.
     */
    public NdControlFlowGraph insertXorPredecessor(NdBranchingScope branchingScope,
                                                   NdStateVertex from,
                                                   NdControlFlowGraph[] flows,
                                                   int startIndex,
                                                   int size);

    /*-------------------------------------------------------------------------*/

    /**
     * Inserts a branching of <code>flow</code> to the <code>flows</code> array
     * starting from the vertex <code>to</code>.
     */
    public NdControlFlowGraph insertOrSuccessor(NdBranchingScope branchingScope,
                                                NdStateVertex to,
                                                NdControlFlowGraph[] flows);

    /**
     * Predecessor form of insertOrSuccessor, with the same startIndex and size selection over
     * flows as insertXorPredecessor.
     */
    public NdControlFlowGraph insertOrPredecessor(NdBranchingScope branchingScope,
                                                  NdStateVertex from,
                                                  NdControlFlowGraph[] flows,
                                                  int startIndex,
                                                  int size);

    /*-------------------------------------------------------------------------*/

    /**
     * Inserts a loop flow onto the <code>from</code> vertex.
     */
    public NdControlFlowGraph insertLoopPredecessor(
          NdStateVertex from,
          NdControlFlowGraph loop);

    /*-------------------------------------------------------------------------*/

    /**
     * Inserts the sequence of this flow followed by the specified <code>flow</code>.
     * Inserts a sequence of a control flow graph onto this one starting from the
     * specified vertex.
     */
    public NdControlFlowGraph insertSequentialSuccessor(NdStateVertex sn,
                                                        NdControlFlowGraph pn);

    /*-------------------------------------------------------------------------*/

    /**
     * Inserts the sequence of the specified <code>flow</code> followed by this flow.
     */
    public NdControlFlowGraph insertSequentialPredecessor(NdStateVertex sn,
                                                          NdControlFlowGraph pn);

    /*-------------------------------------------------------------------------*/

    public NdControlFlowGraph appendState(NdPromAstNode node);

    /**
     * Overload of appendState that also takes the branching scope for the new state.
     */
    public NdControlFlowGraph appendState(NdBranchingScope branchingScope,
                                          NdPromAstNode node);

    /*-------------------------------------------------------------------------*/

    public NdControlFlowGraph appendDummyState();

    /*-------------------------------------------------------------------------*/

    /**
     * Appends the specified <code>flow</code> to this flow.
     */
    public NdControlFlowGraph appendSequence(NdControlFlowGraph pn);

    /*-------------------------------------------------------------------------*/

    public NdControlFlowGraph appendXor(NdBranchingScope branchingScope,
                                        NdControlFlowGraph[] flows);

    /**
     * Overload of appendXor restricted by startIndex and size to part of the flows array.
     */
    public NdControlFlowGraph appendXor(NdBranchingScope branchingScope,
                                        NdControlFlowGraph[] flows,
                                        int startIndex,
                                        int size);

    /*-------------------------------------------------------------------------*/

    public NdControlFlowGraph appendOr(NdBranchingScope branchingScope,
                                       NdControlFlowGraph[] flows);

    /**
     * Overload of appendOr restricted by startIndex and size to part of the flows array.
     */
    public NdControlFlowGraph appendOr(NdBranchingScope branchingScope,
                                       NdControlFlowGraph[] flows,
                                       int startIndex,
                                       int size);

    /*-------------------------------------------------------------------------*/

    public NdControlFlowGraph appendLoop(NdControlFlowGraph loop);

    /*-------------------------------------------------------------------------*/

    /**
     * Get the number of vertex in this CFG.
     *
     * @return the number of vertex in this CFG
     */
    public int getSize();

    /*-------------------------------------------------------------------------*/

    /**
     * Gets a forward iterator over the elements of this graph.
     */
    public Iterator forwardIterator();

    /*-------------------------------------------------------------------------*/


}

/*end of NdControlFlowGraph.java ---------------------------------------------------*/
