/*
 * Runs a backward dataflow analysis over control flow graphs. Each vertex's token is computed from
 * its successors' tokens through the strategy and the vertices' own flow functions, and every
 * verifier is run on states once their tokens are settled. A traverse method resets the shared
 * stacks and switches, then calls analyzeGraph, which walks from the end state toward the begin
 * state and recurses into container sub-flows; the visit methods reached through accept compute
 * the tokens. A transition with several successors is held back until every branch has arrived,
 * and the other branches are resumed from vertexStack. Loops are iterated until their join reports
 * a fixed point, with verification switched off meanwhile, and progress is reported through the
 * callback as vertices are passed.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdModelErrorMessage;
import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchingScopeImpl;
import com.quarilix.verifier.cfg.NdBeginState;
import com.quarilix.verifier.cfg.NdContainerState;
import com.quarilix.verifier.cfg.NdControlFlowGraph;
import com.quarilix.verifier.cfg.NdControlFlowGraphImpl;
import com.quarilix.verifier.cfg.NdDummyState;
import com.quarilix.verifier.cfg.NdEndState;
import com.quarilix.verifier.cfg.NdJoinLoopTransition;
import com.quarilix.verifier.cfg.NdJoinOrTransition;
import com.quarilix.verifier.cfg.NdJoinXorTransition;
import com.quarilix.verifier.cfg.NdSplitLoopTransition;
import com.quarilix.verifier.cfg.NdSplitOrTransition;
import com.quarilix.verifier.cfg.NdSplitXorTransition;
import com.quarilix.verifier.cfg.NdState;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.cfg.NdTransition;
import com.quarilix.verifier.cfg.NdTransitionVertex;
import com.quarilix.verifier.cfg.NdVertex;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.util.NdStack;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The walk state in the fields below is reset at the start of each traverse call and is then read
 * and changed throughout analyzeGraph and its recursive calls.
 */
public class NdBackwardAnalyzer extends NdAbstractAnalyzer {

    /**
     * Logger category for all trace output of this analyzer, and the source name of anomalies
     * reported by the single-graph traverse.
     */
    public static final String NAME = NdBackwardAnalyzer.class.getName();

    public static final boolean VERIFICATION_PASS_ONLY = false;
    /**
     * Stack of control flow graph vertices.
     */
    private NdStack/*<NdVertex>*/ vertexStack;
    /**
     * Maps a split vertex to the set of successors whose contributions are
     * pending.
     */
    private Map/*<NdSplitTransition,Set<NdStateVertex>>*/ pendingSplits;
    /**
     * Stack of loop transitions.
     */
    private NdStack/*<NdJoinLoopTransition>*/ loopStack;
    /**
     * Verification switch. The verifiers are run only while the state is
     * <code>true</code>.
     */
    private boolean propagate;
    /**
     * Fixed point phase switch. Set once the outermost loop has reached its
     * fixed point.
     */
    private boolean fixedPointPhase;
    /**
     * Storage for the callback during the dataflow analysis.
     */
    private NdVerifierCallback currentCallback;

    /**
     * Sum of getSize over all graphs passed to the list traverse; it divides the callback's
     * progress range into per-vertex steps.
     */
    private int totalSize;

    /**
     * Width of the callback's progress range, max minus min.
     */
    private double progressRange;
    /**
     * Progress added per passed vertex; a range of 100 over 400 vertices gives 0.25.
     */
    private double progressStep;
    /**
     * Running fractional progress position, starting at the callback's minimum.
     */
    private double progressCurrent;
    /**
     * Last whole progress value reported, so the callback is only notified when the integer part
     * grows.
     */
    private int lastProgress;
    /**
     * Constructs a backward analyzer for the given configuration and strategy.
     *
     * @param configuration The configuration.
     * @param strategy      The strategy.
     */
    public NdBackwardAnalyzer(
            final NdStaticVerifierImpl.Configuration configuration,
            final NdStrategy strategy) {
        super(configuration, strategy);
    }

    /**
     * Hands the state, its successor's token and the token just computed for the following vertex
     * to every configured verifier, in array order.
     */
    private void verifyAll(NdState state, NdToken curToken, NdToken nextToken,
            NdVerifierCallback callback, boolean pack) {
        for (int vi = 0; vi < _verifiers.length; vi++) {
            _verifiers[vi].verify(state, curToken, nextToken, callback);
        }
    }

    /**
     * Fires a status update only when the integer part of the running position exceeds cur, then
     * adds one step. With min 0 and step 0.25, the first four calls see 0, 0.25, 0.5 and 0.75, and
     * only the fifth call reports 1.
     */
    private int updateProgress(int cur, NdVerifierCallback callback) {
        if ((int) progressCurrent > cur) {
            callback.fireStatusUpdate(
                    NdVerificationStatusMessage.makeInProgress(
                            getName(),
                            (int) progressCurrent));
            cur = (int) progressCurrent;
        }
        progressCurrent += progressStep;
        return cur;
    }
    /**
     * Walks the graph backward from its end state to its begin state,
     * descending into container states recursively.
     */
    private NdToken analyzeGraph(NdVerificationContext context, NdControlFlowGraph graph, NdToken endToken)
            throws NdVerificationException {
        // Analyze
        NdVertex v, vp = null;
        // Holds the token of the most recently processed container or transition; this is what
        // reaching the begin state returns.
        NdToken token = null;
        NdEndState end = graph.getEnd();
        // Seeds the end state with the incoming token, which visit(NdEndState) later reads back
        // through getToken.
        end.flowFunc(endToken);
        // ^^^^^^^^^^^^^^
        // SIDE EFFECT!!!
        // ^^^^^^^^^^^^^^
        v = end;
        // The strategy and each verifier must know the context before any flow function or verify
        // call below.
        _strategy.setContext(context);
        for (int vi = 0; vi < _verifiers.length; vi++) {
            _verifiers[vi].setContext(context);
        }
        NdPromAstNode astToken = graph.getAstToken();
        // The callback container is switched only for functional AST nodes or that node id; other
        // graphs keep reporting under the enclosing container.
        if (astToken.isFunctional() || astToken.getId() == 95) {
            currentCallback.setContainer(graph.getAstToken(), graph.getAstNodeLabel());
        }
        while (true) {
            // Container: acceptPre yields the sub-flow's end token, and the sub-flow is analyzed
            // in full before accept computes the container's own token.
            if (v instanceof NdContainerState) {
                NdToken endSubToken = ((NdContainerState) v).acceptPre(this);
                analyzeGraph(context, ((NdContainerState) v).getSubFlow(), endSubToken);
                token = v.accept(this);
                vp = v;
                // Verification runs only while propagate is set, which is false while a loop is
                // still iterating toward its fixed point.
                if (propagate) {
                    verifyAll(
                            (NdState) vp,
                            ((NdState) vp).getSucc().getToken(_strategy),
                            token,
                            currentCallback,
                            true);
                }
                v = ((NdStateVertex) v).getPred();
                lastProgress = updateProgress(lastProgress, currentCallback);
            } else if (v instanceof NdSplitLoopTransition) {
                NdTransitionVertex st = (NdTransitionVertex) v;
                NdBaseObject.advAssert(!loopStack.isEmpty());
                loopStack.pop();
                token = st.accept(this);
                // vp is checked against this split's token unless vp is a container, because
                // containers are verified when they are left.
                if (propagate && !(vp instanceof NdContainerState)) {
                    verifyAll(
                            (NdState) vp,
                            ((NdState) vp).getSucc().getToken(_strategy),
                            st.getToken(_strategy),
                            currentCallback,
                            true);
                }
                if (NdVerifierLog.isTraceEnabled(NAME)) {
                    StringBuffer buf = new StringBuffer();
                    NdStateVertex succ = st.getSucc(0);
                    buf.append("(" + succ + " = " + succ.getPred().getToken(_strategy) + ")");
                    NdVerifierLog.trace(NAME, new StringBuffer().append("split loop t: ").append(buf).toString());
                }
                // In the verifying pass the walk leaves the loop through pred 0, and once the
                // outermost level is closed with verification on, the pass ends.
                if (fixedPointPhase) {
                    vp = v;
                    v = st.getPred(0);
                    if (propagate && loopStack.isEmpty()) {
                        fixedPointPhase = false;
                    }
                } else {
                    // Outside that pass, a fixed point flagged by the join loop lets the walk
                    // leave through pred 0; otherwise it re-enters the body through pred 1 for
                    // another iteration.
                    NdSplitLoopTransition split = (NdSplitLoopTransition) st;
                    if (split.isFixedPoint()) {
                        vp = v;
                        v = st.getPred(0);
                        split.clearFixedPoint();
                        // Only the outermost loop starts the verifying pass: propagate is switched
                        // back on and the body is walked once more through pred 1, this time
                        // checking states.
                        if (loopStack.isEmpty()) {
                            fixedPointPhase = true;
                            propagate = true;
                            vp = v;
                            v = st.getPred(1);
                        }
                    } else {
                        vp = st;
                        v = split.getPred(1);
                        NdJoinLoopTransition join = split.getJoinLoopTransition();
                        // Makes the join loop read succ 1 instead of succ 0 on its next visit.
                        join.setInputInner(true);
                    }
                }
            } else if (v instanceof NdTransitionVertex &&
                    ((NdTransitionVertex) v).getSuccSize() > 1 &&
                    !(v instanceof NdJoinLoopTransition)) {

                NdTransitionVertex split = (NdTransitionVertex) v;

                if (pendingSplits.containsKey(split)) {
                    // Second visit to the split node (join point)

                    Set split_i = (Set) pendingSplits.get(split);
                    // vp is the successor whose branch just arrived, so it must still be pending.
                    NdBaseObject.advAssert(split_i.contains(vp));
                    split_i.remove(vp);

                    // Example: with successors A, B and C entered first from A, {B, C} stays
                    // pending; once B and C have arrived the set is empty and the walk continues
                    // past the transition.
                    if (split_i.size() == 0) {

                        pendingSplits.remove(split);
                        // All successor tokens are now final, so the flow function that combines
                        // them can run.
                        token = split.accept(this);
                        if (propagate && !(vp instanceof NdContainerState)) {
                            verifyAll(
                                    (NdState) vp,
                                    ((NdState) vp).getSucc().getToken(_strategy),
                                    split.getToken(_strategy),
                                    currentCallback,
                                    true);
                        }
                        if (NdVerifierLog.isTraceEnabled(NAME)) {
                            StringBuffer buf = new StringBuffer();
                            for (int i = 0, imax = split.getSuccSize(); i < imax; ++i) {
                                NdStateVertex succ = split.getSucc(i);
                                buf.append("(" + succ + " = " + succ.getPred().getToken(_strategy) + ")");
                                if (i < imax - 1) {
                                    buf.append(",");
                                }
                            }
                            NdVerifierLog.trace(NAME, new StringBuffer().append("split t: ").append(buf).toString());
                        }

                        vp = v;
                        // The walk continues through predecessor 0.
                        v = split.getPred(0);
                    } else {
                        // Branches are still pending, so the walk resumes from the next vertex
                        // saved on vertexStack.
                        vp = v;

                        NdBaseObject.advAssert(!vertexStack.isEmpty());
                        v = (NdVertex) vertexStack.pop();
                    }
                } else {
                    // First visit to a split node (join point)

                    Set split_i = new HashSet();
                    // Every successor except the branch just arrived from becomes pending.
                    for (int i = 0, imax = split.getSuccSize(); i < imax; ++i) {
                        split_i.add(split.getSucc(i));
                    }
                    split_i.remove(vp);
                    pendingSplits.put(split, split_i);

                    if (vertexStack.isEmpty()) {
                        NdBaseObject.advAssert(!vertexStack.isEmpty());
                    }

                    vp = v;

                    NdBaseObject.advAssert(!vertexStack.isEmpty());
                    // The transition is left unfinished and the walk jumps to the next saved
                    // vertex.
                    v = (NdVertex) vertexStack.pop();
                }
            } else if (v instanceof NdTransitionVertex) {
                // Reached for transitions with at most one successor and for every join loop. All
                // predecessors are pushed so each predecessor path is walked later, and one of
                // them is popped at the end.
                NdTransitionVertex st = (NdTransitionVertex) v;
                for (int i = 0, imax = st.getPredSize(); i < imax; ++i) {
                    vertexStack.push(st.getPred(i));
                }
                // accept also recomputes the successor states' tokens, since the visit methods
                // accept the successors first.
                token = st.accept(this);
                if (st instanceof NdJoinLoopTransition) {
                    NdJoinLoopTransition join = (NdJoinLoopTransition) st;
                    // Opens a loop level that the matching split loop pops.
                    loopStack.push(join);
                    if (!fixedPointPhase) {
                        // If testTrace reports a fixed point for this token, the split loop is
                        // flagged so the walk exits there; otherwise verification stays off while
                        // iterating.
                        if (join.testTrace(token)) {
                            NdSplitLoopTransition split = join.getSplitLoopTransition();
                            split.setFixedPoint();
                            if (NdVerifierLog.isTraceEnabled(NAME)) {
                                NdVerifierLog.trace(NAME, new StringBuffer().append("loop fixed point is reached: token=").append(token).toString());
                            }
                        } else {
                            propagate = false;
                        }
                    } else {
                        // In the verifying pass the loop state is reset, so the next visit reads
                        // succ 0 again and the recorded trace is cleared.
                        join.setInputInner(false);
                        join.clearTrace();
                    }
                }
                // Besides needing a non-container vp, the state must have a successor, because its
                // successor's token is passed to the verifiers.
                if (propagate && !(vp instanceof NdContainerState) && ((NdState) vp).getSucc() != null) {
                    verifyAll(
                            (NdState) vp,
                            ((NdState) vp).getSucc().getToken(_strategy),
                            st.getToken(_strategy),
                            currentCallback,
                            false);
                }
                if (NdVerifierLog.isTraceEnabled(NAME)) {
                    if (st instanceof NdJoinLoopTransition) {
                        NdVerifierLog.trace(NAME, new StringBuffer().append("join loop t: ").append(vp).append(" = ").append(token).toString());
                    } else if (st instanceof NdJoinXorTransition) {
                        NdVerifierLog.trace(NAME, new StringBuffer().append("join xor t: ").append(vp).append(" = ").append(token).toString());
                    } else if (st instanceof NdJoinOrTransition) {
                        NdVerifierLog.trace(NAME, new StringBuffer().append("join or t: ").append(vp).append(" = ").append(token).toString());
                    }
                    if (st instanceof NdSplitLoopTransition) {
                        NdVerifierLog.trace(NAME, new StringBuffer().append("split loop t: ").append(vp).append(" = ").append(token).toString());
                    } else if (st instanceof NdSplitXorTransition) {
                        NdVerifierLog.trace(NAME, new StringBuffer().append("split xor t: ").append(vp).append(" = ").append(token).toString());
                    } else if (st instanceof NdSplitOrTransition) {
                        NdVerifierLog.trace(NAME, new StringBuffer().append("split or t: ").append(vp).append(" = ").append(token).toString());
                    } else {
                        NdVerifierLog.trace(NAME, new StringBuffer().append("basic t: ").append(vp).append(" = ").append(token).toString());
                    }
                }
                vp = v;

                // With one predecessor this pops the vertex just pushed; with several, the others
                // stay on the stack until pending multi-successor transitions pop them.
                NdBaseObject.advAssert(!vertexStack.isEmpty());
                v = (NdVertex) vertexStack.pop();
            } else if (v instanceof NdBeginState) {
                v.accept(this);
                lastProgress = updateProgress(lastProgress, currentCallback);
                return token;
            } else {
                // Plain states only step to their predecessor; their tokens are computed when the
                // adjacent transition accepts them as successors.
                vp = v;
                v = ((NdState) v).getPred();
                lastProgress = updateProgress(lastProgress, currentCallback);
            }
        }

    }

    /**
     * Returns the name of this analyzer.
     *
     * @return the name of this analyzer.
     */
    public String getName() {
        // Used as the source name for status updates and for anomalies from the list traverse.
        return new StringBuffer()
                .append(_strategy.getComponentName())
                .append(" (Backward)")
                .toString();
    }

    /**
     * Runs the dataflow analysis for the sequence of control flow graph
     * containers in backward direction.
     *
     * @param context The verification context.
     * @param graphs  The sequence of control flow graphs.
     * @param callback The verifier callback.
     * @return <code>true</code>; anomalies are reported through the callback.
     */
    public boolean traverse(
            NdVerificationContext context,
            List/*<NdControlFlowGraph>*/ graphs,
            NdVerifierCallback callback) {

        // Pre-analyze
        vertexStack = new NdStack();
        // Fresh walk structures for each run, so no pending split or loop level from an earlier
        // run remains.
        pendingSplits = new HashMap();
        loopStack = new NdStack();

        // Traverse
        propagate = true;
        fixedPointPhase = false;
        currentCallback = callback;
        // Graph sizes are summed so that progress spans all graphs; an empty list skips the whole
        // analysis and still returns true.
        Iterator iter = graphs.iterator();
        int exitCode = 0;
        if (iter.hasNext()) {
            NdControlFlowGraph graph = (NdControlFlowGraph) iter.next();
            totalSize = graph.getSize();
            while (iter.hasNext()) {
                graph = (NdControlFlowGraph) iter.next();
                totalSize += graph.getSize();
            }
            progressRange = currentCallback.getProgressMax() - currentCallback.getProgressMin();
            // With a total size of zero the step is the whole range, which avoids dividing by
            // zero.
            progressStep = totalSize > 0 ? progressRange / totalSize : progressRange;
            progressCurrent = currentCallback.getProgressMin();
            lastProgress = (int) progressCurrent;
            // ================================================================
            // NdCFGCleaner
            // ================================================================
            NdCFGCleaner cleaner =
                    new NdCFGCleaner(super.getConfiguration());
            // The first graph is wrapped as top; every further graph is wrapped and becomes one
            // alternative of an xor inside bottom, which top then appends as a loop.
            iter = graphs.iterator();
            graph = (NdControlFlowGraph) iter.next();
            NdControlFlowGraph resume =
                    new NdControlFlowGraphImpl(
                            graph.getAstToken().getNamingScope(),
                            graph.getBegin().getBranchingScope(),
                            graph.getAstToken(),
                            graph);
            // One slot per graph after the first; three graphs give two slots, and with a single
            // graph the array is empty and top is only the wrapped first graph.
            NdControlFlowGraph[] starts = new NdControlFlowGraph[graphs.size() - 1];
            NdControlFlowGraph top = resume;
            NdBranchingScopeImpl scope = new NdBranchingScopeImpl("project");
            NdControlFlowGraph bottom =
                    new NdControlFlowGraphImpl(
                            top.getAstToken().getNamingScope(),
                            scope);
            if (starts.length > 0) {
                for (int i = 0; i < starts.length; ++i) {
                    graph = (NdControlFlowGraph) iter.next();
                    starts[i] = new NdControlFlowGraphImpl(
                            graph.getAstToken().getNamingScope(),
                            graph.getBegin().getBranchingScope(),
                            graph.getAstToken(),
                            graph);
                }
                bottom.appendXor(scope, starts);
                top.appendLoop(bottom);
            }
            /* SIDE EFFECT !!! */
            try {
                // The analysis must finish before the cleaner walks the same combined graph.
                analyzeGraph(context, top, _strategy.newToken());
                cleaner.traverse(top);
            } catch (NdVerificationException e) {
                if (NdModelErrorMessage.ANOMALY.isEnabled()) {
                    callback.fireAnomaly(new NdModelErrorMessage(getName(), e));
                }
            }
        }
        // exitCode is never changed, so this always returns true.
        return (exitCode == 0);
    }

    /**
     * Unlike the list overload, this one sets the callback container itself and returns true only
     * when a verification exception was caught.
     */
    public boolean traverse(
            NdVerificationContext context,
            NdControlFlowGraph graph,
            NdVerifierCallback callback) {
        // Pre-analyze
        vertexStack = new NdStack();
        pendingSplits = new HashMap();
        loopStack = new NdStack();

        // Traverse
        propagate = true;
        fixedPointPhase = false;
        currentCallback = callback;
        currentCallback.setContainer(
                graph.getAstToken(),
                graph.getAstNodeLabel());
        boolean failed = false;
        try {
            analyzeGraph(context, graph, _strategy.newToken());
        } catch (NdVerificationException e) {
            if (NdModelErrorMessage.ANOMALY.isEnabled()) {
                currentCallback.fireAnomaly(new NdModelErrorMessage(NAME, e));
            }
            failed = true;
        }
        return failed;
    }

    protected NdVerifierCallback getCallback() {
        return currentCallback;
    }

    /**
     * A state's token is the strategy's flow function applied to its successor's token, then
     * passed through the state's own flowFunc.
     */
    public NdToken visit(NdState state) {
        return state.flowFunc(_strategy.flowFunc(state, state.getSucc().getToken(_strategy)));
    }

    public NdToken visit(NdBeginState state) {
        return state.flowFunc(_strategy.flowFunc(state, state.getSucc().getToken(_strategy)));
    }

    /**
     * The end state has no successor, so it uses its own token, seeded by analyzeGraph.
     */
    public NdToken visit(NdEndState state) {
        return state.flowFunc(_strategy.flowFunc(state, state.getToken(_strategy)));
    }

    /**
     * Before its sub-flow is analyzed, a container is handled like a plain state.
     */
    public NdToken visitPre(NdContainerState state) {
        return visit(state);
    }

    /**
     * After the sub-flow, the container takes the token of the sub-flow's begin state, without
     * applying the strategy.
     */
    public NdToken visitPost(NdContainerState state) {
        return state.flowFunc(state.getSubFlow().getBegin().getToken(_strategy));
    }

    /**
     * Dummy states pass their successor's token through flowFunc without applying the strategy.
     */
    public NdToken visit(NdDummyState state) {
        return state.flowFunc(state.getSucc().getToken(_strategy));
    }

    /**
     * The single successor is accepted first, so its token is recomputed before this transition's
     * flow function runs.
     */
    public NdToken visit(NdTransition transition) throws NdVerificationException {
        return transition.flowFunc(transition.getSucc(0).accept(this));
    }

    public NdToken visit(NdJoinXorTransition transition) throws NdVerificationException {
        return transition.flowFuncBackward(transition.getSucc(0).accept(this));
    }

    /**
     * Accepts every successor in index order and returns their tokens in that order, which is the
     * list the backward flow functions combine.
     */
    private List collectSuccTokens(NdTransitionVertex transition) throws NdVerificationException {
        List args = new ArrayList();
        for (int i = 0, imax = transition.getSuccSize(); i < imax; ++i) {
            args.add(transition.getSucc(i).accept(this));
        }
        return args;
    }

    public NdToken visit(NdSplitXorTransition transition) throws NdVerificationException {
        return transition.flowFuncBackward(collectSuccTokens(transition));
    }

    public NdToken visit(NdSplitLoopTransition transition) throws NdVerificationException {
        return transition.flowFuncBackward(collectSuccTokens(transition));
    }

    /**
     * succ 1 is read while iterating the body, after the split loop sets input inner; succ 0 is
     * read otherwise, including after the verifying pass resets it.
     */
    public NdToken visit(NdJoinLoopTransition transition) throws NdVerificationException {
        NdStateVertex succ;
        if (transition.isInputInner()) {
            succ = transition.getSucc(1);
        } else {
            succ = transition.getSucc(0);
        }
        return transition.flowFuncBackward(succ.accept(this));
    }

    public NdToken visit(NdJoinOrTransition transition) throws NdVerificationException {
        return transition.flowFuncBackward(transition.getSucc(0).accept(this));
    }

    /**
     * Builds the same list as collectSuccTokens, written inline.
     */
    public NdToken visit(NdSplitOrTransition transition) throws NdVerificationException {
        List args = new ArrayList();
        for (int i = 0, imax = transition.getSuccSize(); i < imax; ++i) {
            args.add(transition.getSucc(i).accept(this));
        }
        return transition.flowFuncBackward(args);
    }

}
