package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdDecisionDAGNodeModel;
import com.quarilix.verifier.cfa.consistency.NdConsistencyAnomalyHelper;
import com.quarilix.verifier.cfa.consistency.NdSplitConsistencyToken;
import com.quarilix.verifier.cfa.consistency.NdSplitCoverageVerifier;
import com.quarilix.verifier.cfa.spatial.NdArrayDisjointShape;
import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdComboShape;
import com.quarilix.verifier.cfa.spatial.NdConstraintNotSupportedException;
import com.quarilix.verifier.cfa.spatial.NdConvexShape;
import com.quarilix.verifier.cfa.spatial.NdDisjointShape;
import com.quarilix.verifier.cfa.spatial.NdSpatialEngine;
import com.quarilix.verifier.cfa.spatial.NdSpatialEngineImpl;
import com.quarilix.verifier.cfa.spatial.algorithm.NdOverlapDetector;
import com.quarilix.verifier.cfa.spatial.formula.NdFormulaGenerator;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.normalization.NdDecisionDAGBranchPreprocessor;
import com.quarilix.verifier.normalization.NdPlainBranchPreprocessor;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.promx.NdModelDecisionDAG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Algorithm for verification of decision DAG.
 * <p/>
 * <ul> This algorithm checks decision DAG for the following anomalies:
 * <li> unreachable node (The top level node doesn't match to the applicable node predicate. )</li>
 * <li> duplicating edges (Two or more edge conditions intersect.)</li>
 * <li> non covering node (There is node predicate, which is not covered by any of the node edge conditions.).
 * </li>
 * </ul>
 */
public class NdDecisionDAGIntervalAnalyzer {

    //======================================================================================
    //                                      Constants
    //======================================================================================
    /**
     * Name of this analyzer.
     */
    static final String ANALYZER_NAME = "Decision DAG Interval Analyzer";

    //======================================================================================
    //                                    Static Methods
    //======================================================================================
    /**
     * Return static name of given analyzer class.
     *
     * @return name of analyzer.
     */
    public static String getStaticName() {
        return ANALYZER_NAME;
    }

    /**
     * Internal utility class for collecting overlapping node predicates during the node analysis.
     */
    private class OverlapCollectingCallback implements NdOverlapDetector.Callback {
        /**
         * Consume callback requests.
         */
        private NdVerifierCallback delegate;
        /**
         * Array of overlapping node predicates for the most recent node.
         */
        private List overlaps;
        /**
         * Array of exceptions, occured during most recent verification.
         */
        private List exceptions;

        /**
         * Create new instance of <code>OverlapCollectingCallback<code/>.
         *
         * @param delegate the callback to provide all functions beyond the provided by this callback.
         */
        OverlapCollectingCallback(NdVerifierCallback delegate) {
            // Every verifier function is forwarded to the delegate. Only overlap records and
            // exceptions are kept here.
            this.delegate = delegate;
            overlaps = new ArrayList();
            exceptions = new ArrayList();
        }

        /**
         * Check the <code>mute</code> flag.
         *
         * @return <code>true</code> if callback is 'muted'.
         * @see NdVerifierCallback isMuted.
         */
        @Override
        public boolean isMuted() {
            return delegate.isMuted();
        }

        /**
         * Activated or deactivates mute mode.
         *
         * @param muted <code>true</code> to activate the mute mode and <code>false</code> to deactivate.
         * @see NdVerifierCallback setMuted.
         */
        @Override
        public void setMuted(boolean muted) {
            delegate.setMuted(muted);
        }

        /**
         * Getter method for the overlaps parameter.
         *
         * @return overlaps.
         */
        public List getOverlaps() {
            return overlaps;
        }

        /**
         * Getter method for the exceptions parameter.
         *
         * @return exceptions.
         */
        public List getExceptions() {
            return exceptions;
        }

        /**
         * Clear overlaps and exceptions arrays.
         */
        public void clearResults() {
            overlaps.clear();
            exceptions.clear();
        }

        /**
         * Fires single anomaly message.
         *
         * @param anomaly the message to deliver.
         * @see NdVerifierCallback fireAnomaly
         */
        @Override
        public void fireAnomaly(NdVerificationMessage anomaly) {
            delegate.fireAnomaly(anomaly);
        }

        /**
         * Fires the group of anomaly messages.
         *
         * @param anomalies an array of messages to deliver.
         * @see NdVerifierCallback fireAnomalyBlock
         */
        @Override
        public void fireAnomalyBlock(NdVerificationMessage[] anomalies) {
            delegate.fireAnomalyBlock(anomalies);
        }

        /**
         * Fires a status update for the client code.
         *
         * @param statusUpdate a verification status update.
         * @return the answer of the delegate callback.
         * @see NdVerifierCallback fireStatusUpdate
         */
        @Override
        public boolean fireStatusUpdate(NdVerificationStatusMessage statusUpdate) {
            return delegate.fireStatusUpdate(statusUpdate);
        }

        /**
         * Return the container name.
         *
         * @return container name.
         */
        @Override
        public String getContainerName() {
            return delegate.getContainerName();
        }

        /**
         * Return the container node.
         *
         * @return container node.
         */
        @Override
        public NdExternalAstNode getContainer() {
            return delegate.getContainer();
        }

        /**
         * Set the verification container.
         *
         * @param promAst       the node in the external AST.
         * @param containerName the name of the container.
         */
        @Override
        public void setContainer(NdExternalAstNode promAst, String containerName) {
            delegate.setContainer(promAst, containerName);
        }

        /**
         * Return the maximal progress value.
         *
         * @return the maximal progress value.
         */
        @Override
        public int getProgressMax() {
            return delegate.getProgressMax();
        }

        /**
         * Return the minimal progress value.
         *
         * @return the minimal progress value.
         */
        @Override
        public int getProgressMin() {
            return delegate.getProgressMin();
        }

        /**
         * Indicates verification interruption.
         *
         * @return <code>true</code> if the interrupt signal have been issued.
         * @see NdVerifierCallback isInterrupted
         */
        @Override
        public boolean isInterrupted() {
            return delegate.isInterrupted();
        }

        /**
         * Sets the interrupt signal.
         *
         * @see NdVerifierCallback setInterrupted
         */
        @Override
        public void setInterrupted() {
            delegate.setInterrupted();
        }

        /**
         * Set the maximum value of the progress meter.
         *
         * @param maxProgress new maximum value of the progress meter.
         *
         * @return the value returned by the delegate callback.
         *
         * @see NdVerifierCallback setProgressMax
         */
        @Override
        public int setProgressMax(int maxProgress) {
            return delegate.setProgressMax(maxProgress);
        }

        /**
         * This method is invoked, when not supported formula is detected.
         *
         * @param exception the detected exception.
         */
        @Override
        public void notSupportedFormulaDetected(NdFormulaException exception) {
        }

        /**
         * This method is invoked, when some other exception occures.
         *
         * @param exception the exception, which occured during overlap analysis.
         */
        @Override
        public void exceptionDetected(NdFormulaException exception) {
            // Collected and checked by analyzeNode after each overlap search.
            exceptions.add(exception);
        }

        public boolean isStopOnOverlap() {
            // Always false, so the detector reports every overlapping pair.
            return false;
        }

        @Override
        public void overlappingDetected(NdTopLevelPredicate testCondA, NdTopLevelPredicate testCondB,
                                        NdFormula formula) {
            //Add overlapping node predicates to the overlaps parameter.
            overlaps.add(new OverlapRecord(testCondA, testCondB, formula));
        }

        public void setStopOnOverlap(boolean stopOnOverlap) {

        }
    }

    //======================================================================================
    //                                Instance Variables
    //======================================================================================
    /**
     * Verifier context.
     */
    private NdVerificationContext context;

    /**
     * Anomaly factory.<br>
     * Makes model object representing analysis results.
     */
    private NdDAGAnomalyFactory anomalyFactory;

    /**
     * Map of branch annotation models, keyed by test condition name.
     */
    private Map nodeModels;

    /**
     * Map of node names to nodes.
     */
    private Map nodeLookup;

    /**
     * Provides domain decomposition.
     */
    NdSpatialEngine spatialEngine;

    /**
     * Form logical formulas.
     */
    NdFormulaGenerator formulaGenerator;

    /**
     * Find pairwise intersections of the sibling disjoint convex polyhedra.
     */
    NdOverlapDetector overlapDetector;

    //======================================================================================
    //                                 Instance Methods
    //======================================================================================
    /**
     * Construct new instance of <code>NdDecisionDAGIntervalAnalyzer</code> algorithm.
     *
     * @param context        the verification context.
     * @param anomalyFactory engine for producing information messages.
     */
    public NdDecisionDAGIntervalAnalyzer(NdVerificationContext context, NdDAGAnomalyFactory anomalyFactory) {

        NdAssert.assertNotNull(context);
        NdAssert.assertNotNull(anomalyFactory);

        this.context = context;
        this.anomalyFactory = anomalyFactory;
        this.nodeModels = new HashMap();
        this.nodeLookup = new HashMap();

        spatialEngine = new NdSpatialEngineImpl(this.context);
        formulaGenerator = new NdFormulaGenerator(this.context);
        overlapDetector = new NdOverlapDetector(context);
    }

    /**
     * Return branch annotation model for all successor nodes.
     *
     * @param pg   provides graph metaphor.
     * @param node the node to be visited.
     */
    private NdDecisionDAGNodeModel[] getSuccessorModels(final NdGraphMetaphorModel pg, final NdDAGNode node) {
        List successors = pg.getNodeSuccessors(node);
        // The array follows the order of pg.getNodeSuccessors. An entry is null when no branch
        // annotation exists for that successor.
        NdDecisionDAGNodeModel[] res = new NdDecisionDAGNodeModel[successors.size()];
        for (int i = 0; i < res.length; i++) {
            // The key must match the test condition names loaded in verifyDAG.
            String name =
                    new StringBuffer().append(((NdDAGNode) successors.get(i)).getName()).append("cond").toString();
            res[i] = (NdDecisionDAGNodeModel) nodeModels.get(name);
        }
        return res;
    }

    /**
     * Return branch annotation model.
     * <p/>
     * <p>The returned object is shared in across all node visits and must be 'duplicated' in case of repetitive
     * modification along the execution path.</p>
     *
     * @param pg   provides graph metaphor.
     * @param node the successor node.
     */
    private NdDecisionDAGNodeModel getNodeModel(final NdGraphMetaphorModel pg, final NdDAGNode node) {
        // Get node condition.
        String name = new StringBuffer().append(node.getName()).append("cond").toString();
        NdDecisionDAGNodeModel result = (NdDecisionDAGNodeModel) nodeModels.get(name);
        // The model is shared and mutated in place. Every call overwrites its "label" entry with
        // the current graph's label for the node.
        result.put("label", pg.getNodeConditionLabel(node));
        return result;
    }

    /**
     * Return array of named terms describing the model.
     *
     * @param branchModel the model to describe.
     * @return array of named terms representing given model.
     */
    private NdNamedTerm[] getDomainVariables(final NdDecisionDAGNodeModel branchModel,
                                             final NdDecisionDAGBranchPreprocessor preprocessor) {
        NdBasis basis =
                spatialEngine.createDomainBasis(preprocessor, new NdBranchAnnotation[]{branchModel},
                        1, new ArrayList());

        // Terms come in the basis order, one per dimension. A zero-dimension basis gives an empty
        // array.
        int count = basis.getDimension();
        NdNamedTerm[] result = new NdNamedTerm[count];
        for(int i = 0; i < count; i++) {
            result[i] = basis.getVariable(i);
        }
        return result;
    }

    /**
     * Return array of named terms describing the model.
     *
     * @param models all sibling branch models to describe.
     * @return array of named terms representing given model.
     */
    private NdNamedTerm[] getDomainVariables(final NdDecisionDAGNodeModel[] models,
                                             final NdDecisionDAGBranchPreprocessor preprocessor) {
        NdBasis basis =
                spatialEngine.createDomainBasis(preprocessor, models,
                        1, new ArrayList());

        int count = basis.getDimension();
        NdNamedTerm[] result = new NdNamedTerm[count];
        for(int i = 0; i < count; i++) {
            result[i] = basis.getVariable(i);
        }
        return result;
    }

    /**
     * Fire status update notification to detect interrupt signal.
     *
     * @param callback the callback, used to signal about progress.
     * @return the negated answer of the status update.
     */
    private final boolean checkInterrupted(final NdVerifierCallback callback) {
        // Call check-interrupt callback.
        boolean result = !callback.fireStatusUpdate(NdVerificationStatusMessage.makeInProgress(NdSplitCoverageVerifier.NAME, 0.0));
        // Yields after each status update so that other threads, such as the one issuing an
        // interrupt, get a chance to run.
        Thread.yield();
        return result;
    }

    /**
     * Analyze node condition constraints.
     *
     * @param isRoot       true for root node.
     * @param preprocessor represents filter view of the decision diagram.
     * @param pg           base graph metaphor model.
     * @param node         current node.
     * @param anomalies    anomalies collector.
     * @param callback     collects result of interval analysis.
     * @throws NdFormulaException
     */
    private void analyzeNode(final boolean isRoot, final NdDecisionDAGBranchPreprocessor preprocessor, final NdGraphMetaphorModel pg,
                             final NdDAGNode node, final List anomalies, final OverlapCollectingCallback callback)
            throws NdFormulaException {

        NdDecisionDAGNodeModel nodeModel = getNodeModel(pg, node);
        // A null constraint from the preprocessor is treated as the universe, meaning no
        // restriction from the path.
        NdDisjointShape domainSolutions = preprocessor.getConstraints();
        if (domainSolutions == null) {
            domainSolutions = spatialEngine.createUniverseShape();
        }

        try {
            // Check node constraints.
            NdDisjointShape nodeSolutions;

            // The root's own condition is not checked. It matches everything and is registered
            // under both its name and name plus "cond", like successors.
            if (isRoot) {
                nodeSolutions = spatialEngine.createUniverseShape();

                // Register the root node in the node lookup map.
                nodeLookup.put(node.getName(), node);
                nodeLookup.put((new StringBuffer()).append(node.getName()).append("cond").toString(),
                        node);
            } else {
                List selfContradictions = new ArrayList();
                List infeasibleBranches = new ArrayList();

                // Check for universal predicate, match to universum shape.
                if (nodeModel.getCondition().core == NdConstantLogical.trueValue) {
                    nodeSolutions = spatialEngine.createUniverseShape(domainSolutions.getBasis());
                } else {
                    nodeSolutions = spatialEngine.createDisjointShape(preprocessor, new NdBranchAnnotation[]{nodeModel},
                            selfContradictions,
                            infeasibleBranches,
                            1000);
                }
            }

            // The check against the incoming path is skipped for the root and for nodes whose
            // shape is null or empty.
            if (nodeSolutions != null && !nodeSolutions.isEmpty() && !isRoot) {

                NdNamedTerm[] nodeTerms = getDomainVariables(nodeModel, preprocessor);

                // The intersection is only computed when both shapes are restricted. Otherwise a
                // universe path shape becomes the node shape, and a universe node shape keeps it.
                if (!domainSolutions.isUniverse() && !nodeSolutions.isUniverse()) {
                    // Search for intersections of the node shape with parent path shape and
                    // compute the intersection, which lack some solutions.
                    Set partiallyFeasiblePredicates = new HashSet();
                    Set infeasibleNodes = new HashSet();

                    // Find intersection of incoming branch shape and node constraints.
                    NdBasis basis = domainSolutions.getBasis();
                    NdDisjointShape union = spatialEngine.intersection(basis, nodeSolutions, domainSolutions);

                    NdDisjointShape redundant = spatialEngine.projection(union, nodeTerms);

                    List decomp = nodeSolutions.getDisjoints();
                    int size = decomp.size();
                    for (int i = 0; i < size; i++) {
                        NdConvexShape component = (NdConvexShape) decomp.get(i);
                        NdArrayDisjointShape components = new NdArrayDisjointShape(component);
                        // This is the part of the component that the path can't reach: the
                        // component minus the projection of its intersection with the path shape.
                        // It is empty when the component is fully reachable.
                        NdDisjointShape failingBranch = spatialEngine.difference(basis, components, redundant, callback);

                        // Check interrupt signal after heavy part done.
                        if (callback.isInterrupted()) {
                            // On interrupt the remaining components are skipped. Anomalies for the
                            // components already checked are still reported below.
                            break;
                        }

                        // If component is contained in the failing branch, the branch is unreachable.
                        List components2 = failingBranch.getDisjoints();
                        int decompSize = components2.size();
                        for (int j = 0; j < decompSize; j++) {
                            NdConvexShape component2 = (NdConvexShape) components2.get(j);
                            // If the difference is the whole component, no point of it is
                            // reachable and it counts as infeasible. Any other leftover piece is
                            // an unreachable part of a partly reachable condition.
                            if (component2.equals(component)) {
                                NdFormula formula = formulaGenerator.generate(component, true);
                                if (formula != null) {
                                    // Infeasible predicates keep the node condition's vertex.
                                    // Partially feasible ones are built from the formula alone.
                                    infeasibleNodes.add(new NdTopLevelPredicate(formula, nodeModel.getCondition().getVertex()));
                                }
                            } else {
                                NdFormula formula = formulaGenerator.generate(component2, true);
                                if (formula != null) {
                                    partiallyFeasiblePredicates.add(new NdTopLevelPredicate(formula));
                                }
                            }
                        }
                    }

                    // Report partially unreachable branches, infeasible nodes.
                    if (partiallyFeasiblePredicates.size() > 0 && !preprocessor.isPathUnreachable()) {
                        anomalies.add(anomalyFactory.makePartiallyInfeasiblePathAnomaly(context, pg, nodeLookup, 3,
                                preprocessor.getPath(), nodeModel.getCondition(), partiallyFeasiblePredicates));
                    }

                    if (infeasibleNodes.size() > 0 && !preprocessor.isPathUnreachable()) {
                        anomalies.add(anomalyFactory.makeInfeasiblePathAnomaly(context, pg, nodeLookup, 2,
                                preprocessor.getPath(), nodeModel.getCondition(),
                                infeasibleNodes));
                        // Set after reporting so that this node's subtree doesn't report again.
                        // The preprocessor is this node's own copy, duplicated by the parent, so
                        // siblings aren't affected.
                        preprocessor.setPathUnreachable();
                    }

                    // Use intersection as result shape along the path.
                    domainSolutions = union;
                } else if (domainSolutions.isUniverse()) {
                    domainSolutions = nodeSolutions;
                }
            }

            if (nodeSolutions != null && !nodeSolutions.isEmpty()) {
                // Operate over successor nodes, if present.
                if (pg.getNodeSuccessors(node).size() > 0 && !checkInterrupted(callback)) {
                    // Register successor nodes in the node lookup map.
                    int size;
                    NdBasis basis = nodeSolutions.getBasis();
                    List successors = pg.getNodeSuccessors(node);
                    size = successors.size();

                    for (int i = 0; i < size; i++) {
                        // Successors are registered under both name and name plus "cond", so the
                        // anomaly factory can resolve a node from either.
                        nodeLookup.put(((NdDAGNode) successors.get(i)).getName(), successors.get(i));
                        nodeLookup.put((new StringBuffer()).append(((NdDAGNode) successors.get(i)).getName()).append("cond").toString(),
                                successors.get(i));
                    }


                    // Get branch model for all outgoing branches of the node.
                    NdDecisionDAGNodeModel[] branches = getSuccessorModels(pg, node);

                    // Get match shapes for all branches.
                    List contradictions = new ArrayList();
                    List infeasibleNodes = new ArrayList();

                    Map unreachableNodesMap = new HashMap();

                    NdDisjointShape branchMatchShapes = spatialEngine.createDisjointShape(preprocessor, branches, contradictions, infeasibleNodes,
                            1000);

                    // Report self-contradictions , infeasible branches.
                    int count = contradictions.size();
                    // Self-contradictions are reported even on paths already marked unreachable,
                    // unlike infeasible branches.
                    for (int i = 0; i < count; i++) {
                        anomalies.add(anomalyFactory.makeSelfContradictoryAnomaly(context, pg, nodeLookup, 4,
                                preprocessor.getPath(), (NdTopLevelPredicate) contradictions.get(i)));
                    }

                    if (!preprocessor.isPathUnreachable()) {
                        count = infeasibleNodes.size();
                        for (int i = 0; i < count; i++) {
                            NdTopLevelPredicate infeasibleNode = (NdTopLevelPredicate) infeasibleNodes.get(i);
                            anomalies.add(anomalyFactory.makeInfeasiblePathAnomaly(context, pg, nodeLookup, 2, preprocessor.getPath(),
                                    infeasibleNode));
                            // The key is the predicate's getName. The recursion below looks it up
                            // by branchModel.getName(), so both must name the same thing for child
                            // paths to be marked unreachable.
                            unreachableNodesMap.put(infeasibleNode.getName(), infeasibleNode);
                        }
                    }

                    // Search and report branched having overlapping conditions.

                    if (!branchMatchShapes.isEmpty()) {

                        branchMatchShapes.getDisjoints();
                        // Results arrive through the callback. isStopOnOverlap is false, so every
                        // overlapping pair is collected, not only the first.
                        overlapDetector.searchOverlaps(branchMatchShapes, callback);
                        List overlaps = callback.getOverlaps();
                        List exceptions = callback.getExceptions();

                        if (overlaps.size() > 0) {
                            anomalies.add(anomalyFactory.makeOverlappedNodeConditionsAnomaly(context, pg, nodeLookup, 5,
                                    preprocessor.getPath(), nodeModel.getCondition(), overlaps));
                        }

                        // Exceptions are only collected by exceptionDetected during overlap
                        // search, and any of them triggers the assertion.
                        if (exceptions.size() > 0) {
                            // Exceptions during the overlap search are not expected.
                            NdBaseObject.advAssert(false);
                        }
                        // The callback is shared by the whole traversal, so its lists must be
                        // cleared before recursing. Otherwise a child's overlap report would also
                        // contain this node's overlaps, and the exception check would fire again.
                        callback.clearResults();

                        // Coverage analysis.
                        {
                            // A universe domain may not carry the branch variables, so the basis
                            // of the branch shapes is used for the difference instead.
                            if (domainSolutions == null || domainSolutions.isUniverse()) {
                                // Redefine basis using disjoint shape basis, since domain shape is the universe.
                                basis = branchMatchShapes.getBasis();
                            }

                            // The uncovered part is the path domain minus the union of all branch
                            // shapes. It is non-empty when some reachable input takes no branch.
                            NdDisjointShape uncovered = spatialEngine.difference(basis, domainSolutions, branchMatchShapes, callback);

                            // Check interrupt signal after heavy part done.
                            if (!callback.isInterrupted()) {
                                // Report not covered condition areas.
                                Set predicates = new HashSet();
                                NdNamedTerm[] namedTerms = getDomainVariables(branches, preprocessor);
                                // The holes are projected onto the variables the sibling branches
                                // use, so the reported conditions only mention those variables.
                                NdDisjointShape refined = spatialEngine.projection(uncovered, namedTerms);
                                if (!refined.isEmpty()) {

                                    // Convert each disjoint component to a branch condition.
                                    List disjoints = refined.getDisjoints();
                                    for (Iterator iterator = disjoints.iterator(); iterator.hasNext(); ) {
                                        NdConvexShape disjoint = (NdConvexShape) iterator.next();

                                        NdFormula formula = formulaGenerator.generate(disjoint, true);
                                        predicates.add(new NdTopLevelPredicate(formula));
                                    }

                                    if (predicates.size() > 0) {
                                        anomalies.add(anomalyFactory.makeIncompleteNodeAnomaly(context, pg, nodeLookup, 1,
                                                preprocessor.getPath(), nodeModel.getCondition(), predicates));
                                    }
                                }

                                // Recursively analyze all successor nodes using domain solutions.
                                for (int i = 0, maxI = successors.size(); i < maxI; i++) {
                                    // Push the branch model into the preprocessor.
                                    NdDecisionDAGBranchPreprocessor childPreprocessor = preprocessor.duplicate();
                                    NdDecisionDAGNodeModel branchModel = getNodeModel(pg, (NdDAGNode) successors.get(i));

                                    // Distribute node information.
                                    childPreprocessor.appendToPath(branchModel);

                                    // Children of branches found infeasible inherit the
                                    // unreachable mark, which silences their infeasibility
                                    // reports.
                                    if (unreachableNodesMap.containsKey(branchModel.getName())) {
                                        childPreprocessor.setPathUnreachable();
                                    }

                                    // Each child gets a duplicate of the domain so that shape
                                    // changes further down one path don't alter the domain seen by
                                    // its siblings.
                                    childPreprocessor.setDomain(domainSolutions.duplicate());
                                    analyzeNode(false, childPreprocessor, pg, (NdDAGNode) successors.get(i), anomalies, callback);
                                }
                            }
                        }
                    }
                }
            }
        } catch (NdConstraintNotSupportedException nscfe) {
            throw nscfe;
        } catch (NdFormulaException nfe) {
            nfe.printStackTrace();
            NdBaseObject.advAssert(false);
        }
    }

    /**
     * Analyze decision DAG.
     *
     * @param node    the original AST node, representing Decision DAG.
     * @param preprocessor the filtering view of decision DAG.
     * @param reinit  not used.
     * @param masks   the branch annotations of the decision DAG nodes.
     * @param callback Provides access to the verifier's uncommon methods.
     * @return List of verification anomalies.
     * @throws NdVerificationException when the decision DAG has no root node.
     */
    public List verifyDAG(final NdPromAstNode node, final NdDecisionDAGBranchPreprocessor preprocessor, boolean reinit,
                          final NdBranchAnnotation[] masks, final NdVerifierCallback callback) throws NdVerificationException {
        NdBaseObject.advAssertNonNull(preprocessor);
        NdBaseObject.advAssertNonNull(masks);
        NdBaseObject.advAssertNonNull(callback);

        // Models are reloaded on every call, so one analyzer can verify several DAGs.
        nodeModels.clear();
        // Load node label map.
        for (int i = 0, maxI = masks.length; i < maxI; i++) {
            NdTopLevelPredicate testCondition = masks[i].getTestCondition();
            // Keys are the test condition names. getNodeModel and getSuccessorModels look them up
            // as node name plus "cond", so the two naming schemes must match. If they don't, the
            // lookups return null and getNodeModel fails on put.
            nodeModels.put(testCondition.getName(), masks[i]);
        }

        // Reset and setup callback for overlap analysis
        OverlapCollectingCallback interpreterCallback = new OverlapCollectingCallback(callback);

        List resultAnomalies = new ArrayList();
        NdGraphMetaphorModel dgModel = ((NdModelDecisionDAG) node.getSourceAstNode()).getMetaphorInstance();
        NdDAGNode rootNode = dgModel.getRootNode();

        if (rootNode != null) {
            // Compute universum and pass it to the universal node with no predicate.

            NdPlainBranchPreprocessor plainBranchPreprocessor = preprocessor.getPlainPreprocessor();

            List restrictions = new ArrayList();
            NdBasis basis = spatialEngine.createDomainBasis(plainBranchPreprocessor, masks, 1000, restrictions);
            // The root model must be on the path before the domain is set and analysis starts.
            preprocessor.appendToPath(getNodeModel(dgModel, rootNode));
            // The initial domain is the universum over the basis built from all masks.
            preprocessor.setDomain(new NdArrayDisjointShape(NdComboShape.makeUniversum(basis)));

            // Analyze graph nodes recursively, starting from root node.
            try {
                // A root without successors yields no analysis and an empty anomaly list.
                if (dgModel.getNodeSuccessorsCount(rootNode) > 0) {
                    analyzeNode(true, preprocessor, dgModel, rootNode, resultAnomalies, interpreterCallback);
                }
            } catch (NdConstraintNotSupportedException nscfe) {
                // An unsupported constraint stops the whole traversal. Anomalies collected before
                // it are still returned, and the constraint is reported only when its token is
                // enabled.
                if (NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED.isEnabled()) {
                    NdTopLevelPredicate constraint = nscfe.getPredicate();
                    interpreterCallback.fireAnomaly(NdConsistencyAnomalyHelper.makeAnomalyWithFormula("Decision DAG Analyzer", NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED,
                            NdStrings.getText(NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED.getMessageId()), constraint, node, callback.getContainer(),
                            callback.getContainerName()));
                }
            } catch (NdFormulaException nfe) {
                NdBaseObject.advAssert(false);
            }
        } else {
            // A DAG without a root fails instead of returning an empty list.
            throw new NdVerificationException(node, "MalformedDecisionDAG");
        }

        return resultAnomalies;
    }
}
