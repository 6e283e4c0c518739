/*
 * Builds and edits a control flow graph in which state vertices and transition vertices alternate
 * between a begin and an end state. Each constructor uses the vertex factory to create a begin
 * state, an end state and one middle state between them. The middle state is plain, or a container
 * state when a nested graph is given. The append and insert methods splice whole graphs before or
 * after a state: they create a split and a join transition of the chosen kind and wire each
 * branch's first and last states between them. The splices rewire links in place, so a branch
 * graph's states become part of this graph while its own begin and end are bypassed. A size
 * counter follows each splice, describeVertex and describeTransition render the graph as text, and
 * ForwardIterator walks it depth first using a stack of deferred vertices.
 */
package com.quarilix.verifier.cfg;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdFlowContext;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.type.NdModelType;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

@SuppressWarnings("ChainOfInstanceofChecks")
public class NdControlFlowGraphImpl implements NdControlFlowGraph {

    /**
     * Kind codes given to insertSplitSuccessors and insertSplitPredecessors to choose which
     * split/join pair the factory creates; any value other than XOR, OR or LOOP falls through to a
     * pair of plain transitions, as KIND_SEQUENTIAL does.
     */
    static final int KIND_SEQUENTIAL = 0;
    static final int KIND_XOR = 1;
    static final int KIND_OR = 2;
    static final int KIND_LOOP = 3;

    /**
     * AST token this graph was built for; getAstNode, getAstTokenId and getAstNodeLabel all read
     * through it, and setAstToken asserts the new token is non-null.
     */
    private NdPromAstNode astToken;

    /**
     * Set only by linkVertex; every append method inserts before endState, so it stays the graph's
     * last state.
     */
    private NdBeginState beginState;

    private NdEndState endState;

    /**
     * Counted states: 3 after construction (begin, middle state, end) plus the size of any
     * contained graph, then raised by each splice.
     */
    private int size;

    /**
     * Factory from getInstance that creates every vertex; as a field initializer it is already set
     * when a constructor calls linkVertex.
     */
    private NdVertexFactory vertexFactory = NdVertexFactoryBasicImpl.getInstance();

    /**
     * Builds a single plain state for newToken, with no nested graph.
     */
    public NdControlFlowGraphImpl(final NdNamingScope aVariableScope,
                                  final NdBranchingScope aBranchingScope,
                                  final NdPromAstNode newToken) {
        this(aVariableScope, aBranchingScope, newToken, null);
    }

    /**
     * Builds a graph around one state carrying NdPromAstNode.DUMMY_TOKEN, as appendDummyState
     * uses.
     */
    public NdControlFlowGraphImpl(final NdNamingScope aVariableScope,
                                  final NdBranchingScope aBranchingScope) {
        this(aVariableScope, aBranchingScope, NdPromAstNode.DUMMY_TOKEN, null);
    }

    /**
     * A null containedCfg gives a plain middle state and a non-null one a container state wrapping
     * it; astToken is assigned only after linkVertex has built the vertices.
     */
    public NdControlFlowGraphImpl(final NdNamingScope aVariableScope,
                                  final NdBranchingScope aBranchingScope,
                                  final NdPromAstNode newToken,
                                  final NdControlFlowGraph containedCfg
    ) {
        linkVertex(aVariableScope, aBranchingScope, newToken, null, null, containedCfg);
        this.astToken = newToken;
    }

    /**
     * Like the previous constructor, but asserts that a data type is given before passing it to
     * the container state.
     */
    public NdControlFlowGraphImpl(final NdNamingScope aVariableScope,
                                  final NdBranchingScope aBranchingScope,
                                  final NdPromAstNode newToken, final NdModelType aDataType,
                                  final NdControlFlowGraph containedCfg
    ) {
        NdBaseObject.advAssertNonNull(aDataType);
        linkVertex(aVariableScope, aBranchingScope, newToken, null, aDataType, containedCfg);
        this.astToken = newToken;
    }

    /**
     * Asserts that both label and data type are given, then passes them to the factory for the
     * container state.
     */
    public NdControlFlowGraphImpl(final NdNamingScope aVariableScope,
                                  final NdBranchingScope aBranchingScope,
                                  final NdPromAstNode newToken,
                                  final String label,
                                  final NdModelType aDataType,
                                  final NdControlFlowGraph containedCfg
    ) {
        NdBaseObject.advAssertNonNull(label);
        NdBaseObject.advAssertNonNull(aDataType);
        linkVertex(aVariableScope, aBranchingScope, newToken, label, aDataType, containedCfg);
        this.astToken = newToken;
    }

    /**
     * Returns the source AST node held by the token, not the token itself.
     */
    public Object getAstNode() {
        return astToken.getSourceAstNode();
    }

    public NdPromAstNode getAstToken() {
        return astToken;
    }

    public int getAstTokenId() {
        return astToken.getId();
    }

    public String getAstNodeLabel() {
        return astToken.getDisplayName();
    }

    public void setAstToken(final NdPromAstNode newToken) {
        NdBaseObject.advAssertNonNull(newToken);
        astToken = newToken;
    }

    /**
     * Creates begin, end and middle state and attaches the middle state to begin's successor
     * transition and the end's predecessor transition, giving begin -> T -> vertex -> T' -> end.
     * It expects the factory's begin and end states to already carry those transitions, and it
     * overwrites beginState, endState and size.
     */
    private NdStateVertex linkVertex(final NdNamingScope aVariableScope,
                                     final NdBranchingScope aBranchingScope,
                                     final NdPromAstNode newToken,
                                     final String label,
                                     final NdModelType aDataType,
                                     final NdControlFlowGraph containedCfg
    ) {
        final NdBeginState begin = vertexFactory.getBeginState(aVariableScope, aBranchingScope);
        final NdEndState end = vertexFactory.getEndState(aVariableScope, aBranchingScope);
        // A non-null containedCfg yields a container state; describeVertex and ForwardIterator
        // descend into its getSubFlow().
        final NdStateVertex vertex =

                (containedCfg == null) ? vertexFactory.getState(aVariableScope,
                        aBranchingScope, newToken) :
                        vertexFactory.getContainerState(aVariableScope, aBranchingScope,
                                newToken, label, aDataType, containedCfg);
        //
        // -- Construct the successors and predecessors:
        //
        final NdTransitionVertex succT = begin.getSucc();
        final NdTransitionVertex predT = end.getPred();
        succT.addSucc(vertex);
        vertex.setPred(succT);
        predT.addPred(vertex);
        vertex.setSucc(predT);
        //
        // -- Set the associated members:
        //
        this.beginState = begin;
        this.endState = end;
        // Begin, middle and end count as 3; a contained graph adds its own size, so a nested
        // single-state graph of size 3 gives 6.
        this.size = 3;
        if (containedCfg != null) {
            size += containedCfg.getSize();
        }
        return vertex;
    }

    /**
     * Renders v and then, through describeTransition, everything after it. A container state first
     * renders its sub-flow inline, starting from that sub-flow's begin. Recursion stops at an
     * NdEndState, which gets no successor rendered.
     */
    private StringBuffer describeVertex(final NdStateVertex v) {
        final StringBuffer sb = new StringBuffer();
        sb.append(v);
        if (v instanceof NdContainerState) {
            sb.append("\n\t");
            sb.append(describeVertex(((NdContainerState) v).getSubFlow().getBegin())).
                    append("\n");
        }
        if (!(v instanceof NdEndState)) {
            sb.append("->").append(describeTransition(v.getSucc())).toString();
        }
        return sb;
    }

    /**
     * Writes a marker for the transition kind, then its successors separated by commas; a null
     * transition yields an empty buffer.
     */
    private StringBuffer describeTransition(final NdTransitionVertex t) {
        final StringBuffer sb = new StringBuffer();
        boolean isLoopJoin = false;

        if (t != null) {
            // Both loop transitions render only successor 0, the forward path the insert helpers
            // add with addSucc, and isLoopJoin skips the generic successor loop below.
            if (t instanceof NdSplitLoopTransition) {
                sb.append("{loop ");
                sb.append(describeVertex(t.getSucc(0)));
                isLoopJoin = true;
            } else if (t instanceof NdSplitXorTransition) {
                sb.append("{xor ");
            } else if (t instanceof NdSplitOrTransition) {
                sb.append("{or ");
            } else if (t instanceof NdJoinLoopTransition) {
                sb.append(" loop}->");
                sb.append(describeVertex(t.getSucc(0)));
                isLoopJoin = true;
            } else if (t instanceof NdJoinXorTransition) {
                sb.append(" xor}->");
            } else if (t instanceof NdJoinOrTransition) {
                sb.append(" or}->");
            } else {
                // Any other transition, such as a plain sequential one, is shown as |->.
                sb.append("|->");
            }
            if (!isLoopJoin) {
                final int nrSucc = t.getSuccSize();
                for (int i = 0; i < nrSucc; i++) {
                    sb.append(describeVertex(t.getSucc(i)));
                    if (i < nrSucc - 1) {
                        sb.append(",");
                    }
                }
            }
        }
        return sb;
    }

    /**
     * Delegates to the factory, so the result follows what the factory yields rather than this
     * graph's links; forwardIterator walks the links.
     */
    public Iterator stateIterator() {
        return vertexFactory.stateIterator();
    }

    public Iterator transitionIterator() {
        return vertexFactory.transitionIterator();
    }

    /**
     * Depth-first walk: current is the vertex next will return, and pending holds vertices
     * deferred at a split or a container state, popped when a path has no successor. No visited
     * set is kept, so the part after a join reached from several branches is walked again from
     * each branch.
     */
    private static class ForwardIterator implements Iterator {

        /**
         * Vertex next returns; null ends the walk, which hasNext reports.
         */
        NdVertex current;

        private NdVertex returned;

        /**
         * LIFO order of this stack is what makes the walk depth first.
         */
        private Stack pending = new Stack();

        ForwardIterator(final NdVertex aVertex) {
            this.current = aVertex;
        }

        public boolean hasNext() {
            return current != null;
        }

        /**
         * Returns current and picks the following vertex by type. The join-loop test must precede
         * the general transition test because a join loop is also a transition. Anything else is
         * treated as a state.
         */
        final
        NdVertex advance() {
            if (current == null) {
                throw new NoSuchElementException();
            }
            returned = current;
            if (current instanceof NdJoinLoopTransition) {
                current = nextFromJoinLoop((NdJoinLoopTransition) current);
            } else if (current instanceof NdTransitionVertex) {
                current = nextFromTransition((NdTransitionVertex) current);
            } else {
                current = nextFromState((NdStateVertex) current);
            }
            return returned;
        }

        public Object next() {
            return advance();
        }

        /**
         * Removal is rejected through advAssert(false).
         */
        public void remove() {
            NdBaseObject.advAssert(false);
        }

        /**
         * A container state defers its own successor and descends into its sub-flow's begin; that
         * successor is popped once the sub-flow's path runs out. Other states follow their
         * successor, or else resume from the stack, or else end the walk.
         */
        private NdVertex nextFromState(final NdStateVertex s) {

            if (s instanceof NdContainerState) {
                pending.push(s.getSucc());
                return ((NdContainerState) s).getSubFlow().getBegin();
            }

            if (s.getSucc() != null) {
                return s.getSucc();
            }

            if (!pending.isEmpty()) {
                return (NdVertex) pending.pop();
            }
            return null;
        }

        private NdVertex nextFromTransition(final NdTransitionVertex t) {
            if (t.getSuccSize() > 0) {
                // Pushes successors from last down to index 1 and returns index 0, so branches
                // come out in index order: with successors a, b, c, a is next, b is popped when
                // a's path runs out, then c.
                for (int i = t.getSuccSize() - 1; i > 0; i--) {
                    pending.push(t.getSucc(i));
                }
                return t.getSucc(0);
            }
            if (!pending.isEmpty()) {
                return (NdVertex) pending.pop();
            }
            return null;
        }

        private NdVertex nextFromJoinLoop(final NdJoinLoopTransition t) {
            if (t.getSuccSize() > 0) {
                // Only successor 0 of a join loop is followed; further successors are neither
                // returned nor deferred.
                return t.getSucc(0);
            }
            if (!pending.isEmpty()) {
                return (NdVertex) pending.pop();
            }
            return null;
        }
    }

    public Iterator forwardIterator() {
        // Each call starts a fresh walk from the begin state.
        return new ForwardIterator(getBegin());
    }

    public String toString() {
        return describeVertex(getBegin()).toString();
    }

    public NdBeginState getBegin() {
        return beginState;
    }

    public NdEndState getEnd() {
        return endState;
    }

    //
    // -- Sequential as well as branching constructors:
    //
    public NdStateVertex insertBasicSuccessor(final NdStateVertex v,
                                              final NdPromAstNode nextToken,
                                              Object nextFlowFunction) {
        // Creates a state with v's scopes and splices it right after v through a new plain
        // transition: v -> t -> newV -> v's old successor transition, in which newV replaces v as
        // predecessor. Size grows by one.
        final NdState newV =
                vertexFactory.getState(v.getNamingScope(), v.getBranchingScope(), nextToken);
        final NdTransitionVertex succT = v.getSucc();
        final NdTransitionVertex t = vertexFactory.getTransition();

        //
        // -- Construct new successor and predecessor
        //
        succT.replacePred(v, newV);
        newV.setSucc(succT);
        t.addSucc(newV);
        newV.setPred(t);
        v.setSucc(t);
        t.addPred(v);
        size++;
        return newV;
    }

    /**
     * Wraps nextToken in a fresh single-state graph with the end's scopes and splices it before
     * the end, so repeated calls chain states in call order. With basic transitions, b -> T1 -> s
     * -> T2 -> e (size 3) becomes b -> T1 -> s -> split -> s2 -> join -> e with size 3 + (3 - 2) =
     * 4.
     */
    public NdControlFlowGraph appendState(final NdPromAstNode nextToken) {
        NdBaseObject.advAssertNonNull(nextToken);
        return insertSequentialPredecessor(getEnd(),
                new NdControlFlowGraphImpl(getEnd().getNamingScope(),
                        getEnd().getBranchingScope(),
                        nextToken));
    }

    /**
     * Same as above, but the new state takes the given branching scope instead of the end's.
     */
    public NdControlFlowGraph appendState(final NdBranchingScope aBranchingScope,
                                          final NdPromAstNode nextToken) {
        NdBaseObject.advAssertNonNull(nextToken);
        return insertSequentialPredecessor(getEnd(),
                new NdControlFlowGraphImpl(getEnd().getNamingScope(),
                        aBranchingScope,
                        nextToken));
    }

    /**
     * Appends a state carrying the dummy token, built by the two-argument constructor.
     */
    public NdControlFlowGraph appendDummyState() {
        return insertSequentialPredecessor(getEnd(),
                new NdControlFlowGraphImpl(getEnd().getNamingScope(),
                        getEnd().getBranchingScope()
                ));
    }

    /**
     * toIdx is a count of branches starting at fromIdx, not an end index: fromIdx 1 and toIdx 2 on
     * a four-element array link branches 1 and 2. branches is asserted non-null before its length
     * is read.
     */
    public NdControlFlowGraph appendXor(final NdBranchingScope aBranchingScope,
                                        final NdControlFlowGraph[] branches, final int fromIdx,
                                        int toIdx) {
        NdBaseObject.advAssertNonNull(branches);
        return insertXorPredecessor(aBranchingScope, getEnd(), branches, fromIdx, toIdx);
    }

    public NdControlFlowGraph appendXor(final NdBranchingScope aBranchingScope,
                                        final NdControlFlowGraph[] branches) {
        // Links every branch: start 0, count equal to the length.
        return appendXor(aBranchingScope, branches, 0, branches.length);
    }

    public NdControlFlowGraph appendLoop(final NdControlFlowGraph aBranch) {
        return insertLoopPredecessor(getEnd(), aBranch);
    }

    /**
     * Or split/join counterpart of appendXor; start and end follow the same start-and-count
     * convention.
     */
    public NdControlFlowGraph appendOr(final NdBranchingScope aBranchingScope,
                                       final NdControlFlowGraph[] branches, final int start,
                                       final int end) {
        return insertOrPredecessor(aBranchingScope, getEnd(), branches, start, end);
    }

    public NdControlFlowGraph appendOr(final NdBranchingScope aBranchingScope,
                                       final NdControlFlowGraph[] branches) {
        return appendOr(aBranchingScope, branches, 0, branches.length);
    }

    /**
     * Splices branch between the current last state and the end; branch's own begin and end do not
     * become part of this graph.
     */
    public NdControlFlowGraph appendSequence(final NdControlFlowGraph branch) {
        return insertSequentialPredecessor(getEnd(), branch);
    }

    public NdControlFlowGraph insertXorPredecessor(final NdBranchingScope aBranchingScope,
                                                   final NdStateVertex v,
                                                   final NdControlFlowGraph[] branches,
                                                   final int fromIdx, final int toIdx) {
        // -- No insertion if no branches where provided:
        if (branches.length > 0) {
            // An empty array skips both assertions and leaves the graph unchanged; for length 3,
            // fromIdx 1 allows a count of at most 2.
            NdBaseObject.advAssert(fromIdx < branches.length);
            NdBaseObject.advAssert(fromIdx + toIdx <= branches.length);
            insertSplitPredecessors(aBranchingScope, v, branches, fromIdx, toIdx,
                    KIND_XOR);
        }
        return this;
    }

    public NdControlFlowGraph insertXorSuccessor(final NdBranchingScope aBranchingScope,
                                                 final NdStateVertex v,
                                                 final NdControlFlowGraph[] branches) {
        // -- No insertion if no branches where provided:
        if (branches.length > 0) {
            // Successor variants link every element of branches; no index range is taken.
            insertSplitSuccessors(aBranchingScope, v, branches, KIND_XOR);
        }
        return this;
    }

    public NdControlFlowGraph insertLoopPredecessor(final NdStateVertex v,
                                                    final NdControlFlowGraph branch) {
        // The single branch becomes the loop body before v, with the closure dummy added by
        // insertSplitPredecessors.
        NdBaseObject.advAssertNonNull(branch);
        insertSplitPredecessors(v.getBranchingScope(), v, new NdControlFlowGraph[]{branch},
                0, 1, KIND_LOOP);
        return this;
    }

    public NdControlFlowGraph insertLoopSucc(final NdFlowContext flowContext,
                                             final NdStateVertex v,
                                             final NdControlFlowGraph branch) {
        // Loop body inserted after v, using v's branching scope for the branch dummies.
        insertSplitSuccessors(v.getBranchingScope(), v, new NdControlFlowGraph[]{branch},
                KIND_LOOP);
        return this;
    }

    public NdControlFlowGraph insertOrSuccessor(final NdBranchingScope aBranchingScope,
                                                final NdStateVertex v,
                                                final NdControlFlowGraph[] branches) {
        // -- No insertion if no branches are provided:
        if (branches.length > 0) {
            // Or split/join after v over all branches; an empty array changes nothing.
            insertSplitSuccessors(aBranchingScope, v, branches, KIND_OR);
        }
        return this;
    }

    public NdControlFlowGraph insertOrPredecessor(final NdBranchingScope scope,
                                                  final NdStateVertex v,
                                                  final NdControlFlowGraph[] branches,
                                                  final int i, final int j) {
        // -- No insertion if no branches are provided:
        if (branches.length > 0) {
            // i and j follow the start-and-count convention of insertXorPredecessor.
            NdBaseObject.advAssert(i < branches.length);
            NdBaseObject.advAssert(i + j <= branches.length);
            insertSplitPredecessors(scope, v, branches, i, j,
                    KIND_OR);
        }
        return this;
    }

    public NdControlFlowGraph insertSequentialSuccessor(final NdStateVertex v,
                                                        final NdControlFlowGraph branch) {
        // -- Insert a sequential cfg item after v.
        insertSplitSuccessors(v.getBranchingScope(), v, new NdControlFlowGraph[]{branch},
                KIND_SEQUENTIAL);
        // Kind SEQUENTIAL yields plain split and join transitions around the single branch.
        return this;
    }

    public NdControlFlowGraph insertSequentialPredecessor(final NdStateVertex v,
                                                          final NdControlFlowGraph branch) {
        // -- Insert a sequential cfg item before v.
        insertSplitPredecessors(v.getBranchingScope(), v, new NdControlFlowGraph[]{branch},
                0, 1, KIND_SEQUENTIAL);
        // In insertSplitPredecessors, the SEQUENTIAL kind enters the branch at its first state
        // without a dummy.
        return this;
    }

    /**
     * Insert successors. We are interested in the flows after our state, but before an existing
     * node v.
     *
     * @param aBranchingScope the branching scope for the dummy states of the branches
     * @param v               the state for which we want to insert successors
     * @param branches        the successors
     * @param kind            KIND_SEQUENTIAL, KIND_XOR, KIND_OR or KIND_LOOP
     */
    private void insertSplitSuccessors(final NdBranchingScope aBranchingScope, final NdStateVertex v,
                                       final NdControlFlowGraph[] branches, int kind) {

        // v's current successor transition, read before v is relinked; what it led to ends up
        // after the new join.
        final NdTransitionVertex succT = v.getSucc();
        final NdTransitionVertex splitT, joinT;
        final NdTransitionVertex newSplitT, newJoinT;

        if (kind == KIND_XOR) {
            splitT = vertexFactory.getSplitXorTransition();
            joinT = vertexFactory.getJoinXorTransition();
            newSplitT = splitT;
            newJoinT = joinT;
        } else if (kind == KIND_OR) {
            splitT = vertexFactory.getSplitOrTransition();
            joinT = vertexFactory.getJoinOrTransition();
            newSplitT = splitT;
            newJoinT = joinT;
        } else if (kind == KIND_LOOP) {
            splitT = vertexFactory.getSplitLoopTransition();
            // The loop join comes from its split, so both belong to the same loop pair instead of
            // being made separately.
            joinT = ((NdSplitLoopTransition) splitT).getJoinLoopTransition();
            newSplitT = splitT;
            newJoinT = joinT;
        } else {
            splitT = vertexFactory.getTransition();
            joinT = vertexFactory.getTransition();
            newSplitT = splitT;
            newJoinT = joinT;
        }

        // -- Initialize the appended split and join transitions:
        if (!succT.isBasic()) {
            // A non-basic successor transition is kept: a dummy takes v's place as its predecessor
            // and sits right after the new join.
            NdStateVertex dummy =
                    vertexFactory.getDummyState(v.getNamingScope(), v.getBranchingScope());
            //
            // -- Replace predecessor of succT with dummy
            //
            succT.replacePred(v, dummy);
            dummy.setSucc(succT);
            dummy.setPred(newJoinT);
            newJoinT.addSucc(dummy);
        } else {
            //
            // -- SuccT basic: It will be replaced.
            //
            newJoinT.addSucc(succT.getSucc(0));
            // A basic successor transition is dropped: its first successor is attached directly to
            // the new join.
            succT.getSucc(0).setPred(newJoinT);
        }
        // This overwrites v's old successor link, which is why succT was read first.
        splitT.addPred(v);
        v.setSucc(splitT);

        // Each branch is entered at its first state when its begin's transition is basic, else
        // through a new dummy in aBranchingScope that replaces the begin. The exit is handled the
        // same way at the branch end.
        for (int i = 0; i < branches.length; i++) {
            NdBeginState cfgBegin = branches[i].getBegin();
            NdTransitionVertex predT = cfgBegin.getSucc();
            final NdStateVertex dummy1;
            if (predT.isBasic()) {
                dummy1 = predT.getSucc(0);
            } else {
                dummy1 = vertexFactory.getDummyState(cfgBegin.getNamingScope(),
                                aBranchingScope);
                dummy1.setSucc(predT);
                predT.replacePred(cfgBegin, dummy1);
            }
            splitT.addSucc(dummy1);
            dummy1.setPred(splitT);

            //
            // -- Do the end
            //
            NdEndState cfgEnd = branches[i].getEnd();
            NdTransitionVertex succT2 = cfgEnd.getPred();
            final NdStateVertex dummy2;
            if (succT2.isBasic()) {
                dummy2 = succT2.getPred(0);
            } else {
                dummy2 = vertexFactory.getDummyState(cfgEnd.getNamingScope(),
                                aBranchingScope);
                dummy2.setPred(succT2);
                succT2.replaceSucc(cfgEnd, dummy2);
            }
            // The branch's last state feeds the join; size then grows by the branch size minus its
            // begin and end, so a single-state branch of size 3 adds 1.
            dummy2.setSucc(newJoinT);
            newJoinT.addPred(dummy2);
            //
            // Adjust the size
            //
            this.size += (branches[i].getSize() - 2);
        }
        //
        // -- A loop split transition has an additional input transition for
        // -- the branch loop back, plus a dummy join.
        //
        if (kind == KIND_LOOP) {
            // Loop closure: a dummy links the join back to the split (join -> dummy -> split)
            // through the closure setters, separate from the normal successor lists.
            NdState stateDummy =
                    vertexFactory.getDummyState(v.getNamingScope(), v.getBranchingScope());
            ((NdJoinLoopTransition) newJoinT).setSuccClosure(stateDummy);
            stateDummy.setPred((newJoinT));

            ((NdSplitLoopTransition) newSplitT).setPredClosure(stateDummy);
            stateDummy.setSucc((newSplitT));
        }
    }

    /**
     * @param aBranchingScope the branching scope for the dummy states of the branches
     * @param v               the state for which we want to insert predecessors
     * @param predecessors predecessor branches to be linked to vertex v
     * @param kind         KIND_SEQUENTIAL, KIND_XOR, KIND_OR or KIND_LOOP
     */
    private void insertSplitPredecessors(final NdBranchingScope aBranchingScope,
                                         final NdStateVertex v,
                                         final NdControlFlowGraph[] predecessors, int fromIdx,
                                         int toIdx, int kind) {
        // v's current predecessor transition, read before v is relinked; what leads into it ends
        // up before the new split.
        final NdTransitionVertex predT = v.getPred();
        final NdTransitionVertex splitT, joinT;
        final NdTransitionVertex newSplitT, newJoinT;

        //
        // -- Establish internals
        //
        if (kind == KIND_XOR) {
            splitT = vertexFactory.getSplitXorTransition();
            joinT = vertexFactory.getJoinXorTransition();
            newSplitT = splitT;
            newJoinT = joinT;
        } else if (kind == KIND_OR) {
            splitT = vertexFactory.getSplitOrTransition();
            joinT = vertexFactory.getJoinOrTransition();
            newSplitT = splitT;
            newJoinT = joinT;
        } else if (kind == KIND_LOOP) {
            splitT = vertexFactory.getSplitLoopTransition();
            joinT = ((NdSplitLoopTransition) splitT).getJoinLoopTransition();
            newSplitT = splitT;
            newJoinT = joinT;
        } else {
            splitT = vertexFactory.getTransition();
            joinT = vertexFactory.getTransition();
            newSplitT = splitT;
            newJoinT = joinT;
        }

        // -- Initialize the appended split and join transitions:
        if (predT.isBasic()) {
            //
            // -- predT is basic: It will be replaced.
            //
            splitT.addPred(predT.getPred(0));
            // A basic predecessor transition is dropped: its first predecessor now leads straight
            // into the split.
            predT.getPred(0).setSucc(splitT);
        } else {
            // A non-basic predecessor transition is kept: a dummy takes v's place as its successor
            // and feeds the split, and size counts it.
            NdStateVertex dummyState =
                    vertexFactory.getDummyState(v.getNamingScope(), v.getBranchingScope());
            size++;
            //
            // -- Replace transition for dummy state
            //
            predT.replaceSucc(v, dummyState);
            dummyState.setPred(predT);
            dummyState.setSucc(splitT);
            splitT.addPred(dummyState);
        }
        // The join now leads into v, replacing the old predecessor link read above.
        joinT.addSucc(v);
        v.setPred(joinT);

        //
        // -- Link each branch between the split and join transitions.
        //
        for (int i = fromIdx, l = 0; l < toIdx; l++, i++) {
            // Handles toIdx branches starting at array index fromIdx; i indexes the array and l
            // counts.
            NdBeginState cfgBegin = predecessors[i].getBegin();
            NdTransitionVertex predT2 = cfgBegin.getSucc();

            //
            // -- For a sequential branch, we do not need a dummy state as predecessor
            //
            final NdStateVertex dummy1;
            // Sequential branches are entered at the first successor of their begin's transition
            // with no dummy. Other kinds always get a dummy in aBranchingScope replacing the
            // branch begin, even when that transition is basic.
            if (kind == KIND_SEQUENTIAL) {
                dummy1 = predT2.getSucc(0);
            } else {
                dummy1 = vertexFactory.getDummyState(cfgBegin.getNamingScope(),
                                aBranchingScope);
                dummy1.setSucc(predT2);
                predT2.replacePred(cfgBegin, dummy1);
            }
            splitT.addSucc(dummy1);
            dummy1.setPred(splitT);

            //
            // -- Do the end
            //
            NdEndState cfgEnd = predecessors[i].getEnd();
            NdTransitionVertex succT = cfgEnd.getPred();
            final NdStateVertex dummy2;
            // Exit side: when the transition before the branch end is basic, its first predecessor
            // is the exit; otherwise a dummy takes the end's place.
            if (succT.isBasic()) {
                dummy2 = succT.getPred(0);
            } else {
                dummy2 =
                        vertexFactory.getDummyState(cfgEnd.getNamingScope(), aBranchingScope);
                dummy2.setPred(succT);
                succT.replaceSucc(cfgEnd, dummy2);
            }
            dummy2.setSucc(newJoinT);
            newJoinT.addPred(dummy2);
            //
            // Adjust the size
            //
            this.size += (predecessors[i].getSize() - 2);
        }
        //
        // -- A loop split transition has an additional input transition for
        // -- the branch loop back,, plus a dummy join.
        //
        if (kind == KIND_LOOP) {
            // Same loop closure as in insertSplitSuccessors: join -> dummy -> split.
            NdState stateDummy =
                    vertexFactory.getDummyState(v.getNamingScope(), v.getBranchingScope());
            ((NdJoinLoopTransition) newJoinT).setSuccClosure(stateDummy);
            stateDummy.setPred((newJoinT));

            ((NdSplitLoopTransition) newSplitT).setPredClosure(stateDummy);
            stateDummy.setSucc((newSplitT));
        }
    }

    public int getSize() {
        // Enclosing graphs add this count into their own size when they nest or splice this graph.
        return size;
    }

}
