package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.metaphor.WjIlLzQ;
import com.quarilix.template.metaphor.WjIlTbG;
import com.quarilix.template.metaphor.decgraph.WjISLHR;
import com.quarilix.template.metaphor.decgraph.DecGraphNode;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedException;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdDecisionDAGNodeModel;
import com.quarilix.verifier.cfa.consistency.NdConsistencyAnomalyHelper;
import com.quarilix.verifier.cfa.consistency.NdSplitConsistencyToken;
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
import com.quarilix.verifier.normalization.NdDecisionTreeBranchPreprocessor;
import com.quarilix.verifier.normalization.NdPlainBranchPreprocessor;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.prom.NdVerifierAdapter;
import com.quarilix.verifier.promx.NdModelDecisionDAG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analysis method for all types of decision tree
 */
public class NdDecisionTreeIntervalAnalyzer {
    static final String ANALYZER_NAME = "Decision Tree Interval Analyzer";

    /** Name of the analysis method */
    public static String getStaticName() {
        return ANALYZER_NAME;
    }

    /** Verification context */
    private NdVerificationContext context;

    /** Mapping decision nodes IDs (ND) to their annotation */
    private Map annotationsById;

    /**
     * Anomaly sources.
     */
    private Map anomalySources;

    /**
     * Spatial engine
     */
    NdSpatialEngine spatialEngine;

    /**
     * Formula generator for multi-dimensional shapes
     */
    NdFormulaGenerator formulaGenerator;

    /**
     *  Overlap detector
     */
    NdOverlapDetector overlapDetector;

    /**
     * Callback that collects detected overlaps and exceptions and delegates
     * everything else to the verifier callback.
     */
    private class OverlapCallback implements NdOverlapDetector.Callback {
        /** Verification run client*/
        private NdVerifierCallback delegate;

        /** Detected overlaps */
        private List overlaps;

        /** Exceptions */
        private List exceptions;

        OverlapCallback(NdVerifierCallback callback) {
            this.delegate = callback;
            this.overlaps = new ArrayList();
            this.exceptions = new ArrayList();
        }

        public boolean isMuted() {
            return delegate.isMuted();
        }

        public void setMuted(boolean muted) {
            delegate.setMuted(muted);
        }


        public List getOverlaps() {
            return overlaps;
        }

        public List getExceptions() {
            return exceptions;
        }

        /**
         * analyzeNode calls this after each overlap search, because one callback serves the whole
         * tree.
         */
        public void reset() {
            overlaps.clear();
            exceptions.clear();
        }


        public void fireAnomaly(NdVerificationMessage anomaly) {
            delegate.fireAnomaly(anomaly);
        }

        public void fireAnomalyBlock(NdVerificationMessage[] anomalies) {
            delegate.fireAnomalyBlock(anomalies);
        }

        public boolean fireStatusUpdate(NdVerificationStatusMessage status) {
            return delegate.fireStatusUpdate(status);
        }

        public String getContainerName() {
            return delegate.getContainerName();
        }

        /**
         * @return Model container
         */
        public NdExternalAstNode getContainer() {
            return delegate.getContainer();
        }

        public void setContainer(NdExternalAstNode c, String name) {
            delegate.setContainer(c, name);
        }

        public int getProgressMax() {
            return delegate.getProgressMax();
        }

        public int getProgressMin() {
            return delegate.getProgressMin();
        }

        public boolean isInterrupted() {
            return delegate.isInterrupted();
        }

        public void setInterrupted() {
            delegate.setInterrupted();
        }

        public int setProgressMax(int max) {
            return delegate.setProgressMax(max);
        }

        /**
         * Exceptions are only collected here. analyzeNode treats any collected exception as an
         * assertion failure.
         */
        public void exceptionDetected(NdFormulaException e) {
            this.exceptions.add(e);
        }

        /**
         * Unsupported formulas are dropped: they are neither collected nor passed to the delegate.
         */
        public void notSupportedFormulaDetected(NdFormulaException e) {
        }

        public void overlappingDetected(NdTopLevelPredicate pred1, NdTopLevelPredicate pred2, NdFormula intr) {
            // Each overlap is stored as an OverlapRecord of the two predicates and their intersection,
            // and it stays in the list until reset.
            this.overlaps.add(new OverlapRecord(pred1, pred2, intr));
        }

    }

    /**
     * Creates the analyzer and its spatial services.
     *
     * @param  context         Verification context
     */
    public NdDecisionTreeIntervalAnalyzer(NdVerificationContext context) {
        NdBaseObject.advAssertNonNull(context);
        this.context = context;
        this.annotationsById = new HashMap();
        this.anomalySources = new HashMap();

        // Create spatial engine
        this.spatialEngine = new NdSpatialEngineImpl(this.context);
        // Create formula generator
        this.formulaGenerator = new NdFormulaGenerator(this.context);
        // Create overlap detector
        this.overlapDetector = new NdOverlapDetector(context);
    }


    /**
     * Extract the branch annotations for the specified split node.
     *
     * @param  split          Split node
     *
     * @return                Decision node models correspond to split branches
     */
    private NdDecisionDAGNodeModel[] getBranchModels(DecGraphNode split) {
        // Retrieve split branches
        WjISLHR[] branches = split.WjISSLX();
        NdDecisionDAGNodeModel[] annot =
            new NdDecisionDAGNodeModel[branches.length];

        // Retieve model for a branch
        for (int i = 0; i < annot.length; i++) {
            // The key is the branch target's getName() plus "cond". verifyDecisionTree fills the
            // map from each test condition's getName(), so the two must agree or the slot stays
            // null.
            annot[i] = (NdDecisionDAGNodeModel) annotationsById.get(
                branches[i].WjISLqA().getName() + "cond"
            );
        }

        return annot;
    }

    /**
     * Every node reaching here needs an annotation stored under its getName() plus "cond";
     * otherwise annot is null and put throws NullPointerException. The "label" entry is written
     * into the shared annotation itself. It is rewritten on every call: once when the node is
     * appended to a path and again when it is analyzed.
     */
    private NdDecisionDAGNodeModel getNodeModel(DecGraphNode node) {
        NdDecisionDAGNodeModel annot =
            (NdDecisionDAGNodeModel) annotationsById.get(
                node.getName() + "cond"
            );

        // Add node's inferred class label
        annot.put("label",
            ((NdValuedInstance) new WjIlTbG().WjIlSUB(
                ((WjIlLzQ)node).getInstanceElement(),
                "__ND_DecTreeNodeInferredLabelVH")).getValue());

        return annot;
    }

    private NdNamedTerm[] getTestVariables(NdDecisionDAGNodeModel model,
            NdDecisionTreeBranchPreprocessor preproc) {
        NdBasis basis = spatialEngine.createDomainBasis(
            preproc,
            new NdBranchAnnotation[] { model },
            1,
            new ArrayList());

        // Variables come back in basis order, index 0 to dim - 1. A zero-dimension basis yields an
        // empty array.
        int dim = basis.getDimension();
        NdNamedTerm[] variables = new NdNamedTerm[ dim ];

        for (int i = 0; i < dim; i++) {
            variables[i] = basis.getVariable(i);
        }

        return variables;
    }

    private NdNamedTerm[] getTestVariables(NdDecisionDAGNodeModel[] model,
            NdDecisionTreeBranchPreprocessor preproc) {
        NdBasis basis = spatialEngine.createDomainBasis(
            preproc,
            model,
            1,
            new ArrayList());
        int dim = basis.getDimension();
        NdNamedTerm[] variables = new NdNamedTerm[dim];

        for (int i = 0; i < dim; i++) {
            variables[i] = basis.getVariable(i);
        }

        return variables;
    }

    /**
     * Returns true when the callback answers false to the status update. The reported fraction is
     * always 0.0.
     */
    private final boolean reportProgress(NdVerifierCallback callback) {
        boolean interruped =
            ! callback.fireStatusUpdate(NdVerificationStatusMessage.makeInProgress(
                NdVerifierAdapter.NAME, 0.0));
        // Yields after each status update so other threads can run during a long recursion.
        Thread.yield();

        return interruped;
    }

    private void analyzeNode(
            boolean isRoot,
            NdDecisionTreeBranchPreprocessor preproc,
            NdModelDecisionDAG model,
            DecGraphNode node,
            List anomalies,
            OverlapCallback callback)
            throws NdFormulaException {
        NdDecisionDAGNodeModel branchModel = getNodeModel(node);
        NdDisjointShape constraints = preproc.getConstraints();

        // A missing constraint shape is treated as the whole universe.
        if (constraints == null) {
            constraints = this.spatialEngine.createUniverseShape();
        }

        try {
            NdDisjointShape shape;

            // Root node covers the universe, other nodes are restricted by their condition
            if (isRoot) {
                shape = this.spatialEngine.createUniverseShape();
                // The root is registered here because anomaly sources are otherwise added only by
                // a parent, for its children.
                this.anomalySources.put(node.getName(), node);
                this.anomalySources.put(node.getName() + "cond", node);
            } else {
                ArrayList memberedPredicates = new ArrayList();
                ArrayList notMemberedPredicates = new ArrayList();

                // Constant condition: take the universe in the basis of the domain
                if (branchModel.getCondition().core == NdConstantLogical.trueValue) {
                    shape = this.spatialEngine.createUniverseShape(constraints.getBasis());
                } else {
                    shape = this.spatialEngine.createDisjointShape(
                        preproc,
                        new NdBranchAnnotation[] { branchModel },
                        memberedPredicates,
                        notMemberedPredicates,
                        1000);
                }
            }

            // The root and empty shapes skip the reachability check and leave constraints as they
            // are. An empty shape also skips the children below.
            if (shape != null && ! shape.isEmpty() && ! isRoot) {
                // Get test variables of the node condition
                NdNamedTerm[] testVariables = getTestVariables(branchModel, preproc);

                // When either side is the universe, no intersection is needed: a universe
                // constraints becomes the node shape, and a universe node shape leaves it as it is.
                if (! constraints.isUniverse() && ! shape.isUniverse()) {
                    Set inactivePreds = new HashSet();
                    Set activePreds = new HashSet();
                    NdBasis basis = constraints.getBasis();

                    // Restrict the shape to the domain and project it on the test variables
                    NdDisjointShape restricted = spatialEngine.intersection(basis, shape, constraints);
                    NdDisjointShape projected = spatialEngine.projection(restricted, testVariables);

                    // Get list of disjoints of the shape
                    List disjoints = shape.getDisjoints();
                    int nd = disjoints.size();

                    for (int k = 0; k < nd; k++) {
                        NdConvexShape disjoint = (NdConvexShape)disjoints.get(k);
                        NdDisjointShape minuend = new NdArrayDisjointShape(disjoint);

                        // Subtract the reachable part from the disjunct
                        NdDisjointShape difference = spatialEngine.difference(
                            basis,
                            minuend,
                            projected,
                            callback);
                        // An interrupt leaves the remaining disjuncts unchecked. The predicates
                        // collected so far are still reported below.
                        if (callback.isInterrupted()) {
                            break;
                        }

                        // Generate predicates for the combos removed and not removed
                        List remains = difference.getDisjoints();
                        int nr = remains.size();

                        for (int j = 0; j < nr; j++) {
                            NdConvexShape e = (NdConvexShape)remains.get(j);

                            // If the disjoint was not reduced by the domain, it is not reachable
                            if (e.equals(disjoint)) {
                                NdFormula typedConstraint =
                                    this.formulaGenerator.generate(disjoint, true);
                                if (typedConstraint != null) {
                                    activePreds.add(
                                        new NdTopLevelPredicate(
                                            typedConstraint,
                                            branchModel.getCondition().getVertex()));
                                }
                            } else { // Otherwise, it means the e part was overlaped partially
                                // The remainder e is the piece of the disjunct left after removing
                                // the reachable part. It is reported with code 3, while the rest
                                // of the disjunct stays reachable.
                                NdFormula typedConstraint =
                                    this.formulaGenerator.generate(e, true);
                                if (typedConstraint != null) {
                                    inactivePreds.add(new NdTopLevelPredicate(typedConstraint));
                                }
                            }
                        }
                    }

                    if (inactivePreds.size() > 0 && ! preproc.isPathUnreachable()) {
                        anomalies.add(
                            new NdDecisionTreeNodeAnomaly(
                                this.context,
                                model,
                                this.anomalySources,
                                3,
                                preproc.getPath(),
                                branchModel.getCondition(),
                                inactivePreds)
                        );
                    }

                    // Checked after the code-3 report on purpose: setPathUnreachable below would
                    // otherwise suppress that report for this node. The mark also skips the
                    // not-satisfiable branch reports further down at this node.
                    if (activePreds.size() > 0 && ! preproc.isPathUnreachable()) {
                        anomalies.add(new NdDecisionTreeNodeAnomaly(
                            this.context, model, this.anomalySources, 2,
                            preproc.getPath(), branchModel.getCondition(), activePreds));
                        preproc.setPathUnreachable();

                    }

                    // Children inherit the node shape restricted to the domain, not its projection
                    // on the test variables.
                    constraints = restricted;
                } else if (constraints.isUniverse()) {
                    constraints = shape;
                }
            }

            // Retrieve branch models:
            if (shape != null && ! shape.isEmpty() && node.getSuccessorCount() > 0
                    && ! reportProgress(callback)) {
                // If shape is not shrinked, then difference is computed within
                // the basis of the shape
                NdBasis basisIn = shape.getBasis();

                // Initialize anomaly sources for children branch conditions
                WjISLHR[] branches = node.WjISSLX();
                for (int i = 0; i < branches.length; i++) {
                    this.anomalySources.put(branches[i].WjISLqA().getName(),
                            branches[i].WjISLqA());

                    this.anomalySources.put(branches[i].WjISLqA().getName() + "cond",
                            branches[i].WjISLqA());
                }

                NdDecisionDAGNodeModel[] names = getBranchModels(node);
                List memberedPredicates = new ArrayList();
                List notMemberedPredicates = new ArrayList();
                Map memberedPredicatesNames = new HashMap();

                // Analyze overlapping in the split for all branches.
                NdDisjointShape domain = this.spatialEngine.createDisjointShape(
                    preproc,
                    names,
                    memberedPredicates,
                    notMemberedPredicates,
                    1000);

                // Membered predicates are reported with code 4 even on an unreachable path, unlike
                // the not-satisfiable ones below.
                for (int i = 0, sz = memberedPredicates.size(); i < sz; i++) {
                    anomalies.add(
                        new NdDecisionTreeNodeAnomaly(
                            this.context,
                            model,
                            this.anomalySources,
                            4,
                            preproc.getPath(),
                            (NdTopLevelPredicate) memberedPredicates.get(i))
                    );
                }

                // Search for not satisfiable predicates:
                if (! preproc.isPathUnreachable()) {
                    for (int i = 0, sz = notMemberedPredicates.size(); i < sz; i++) {
                        NdTopLevelPredicate notMbPred =
                            (NdTopLevelPredicate) notMemberedPredicates.get(i);

                        anomalies.add(
                            new NdDecisionTreeNodeAnomaly(
                                this.context,
                                model,
                                this.anomalySources,
                                2,
                                preproc.getPath(),
                                notMbPred)
                        );

                        memberedPredicatesNames.put(notMbPred.getName(), notMbPred);
                    }
                }

                if (! domain.isEmpty()) {
                    domain.getDisjoints();
                    this.overlapDetector.searchOverlaps(domain, callback);

                    List overlaps = callback.getOverlaps();
                    List overlapExceptions = callback.getExceptions();

                    if (overlaps.size() > 0) {
                        anomalies.add(
                            new NdDecisionTreeNodeAnomaly(
                                this.context,
                                model,
                                this.anomalySources,
                                5,
                                preproc.getPath(),
                                branchModel.getCondition(),
                                overlaps)
                        );
                    }

                    if (overlapExceptions.size() > 0) {
                        // Any exception collected during the overlap search fails an assertion.
                        // The list is cleared just after.
                        NdBaseObject.advAssert(false);
                    }

                    // One callback serves the whole recursion, so its lists are cleared before the
                    // difference below and before the children run. Without this, a child's
                    // overlap report would repeat its parent's overlaps.
                    callback.reset();

                    // Check path that should not be active
                    if (constraints == null || constraints.isUniverse()) {
                        basisIn = domain.getBasis();
                    }

                    // Parts of this node's constraints covered by no branch shape are projected
                    // onto the branch test variables and become code-1 predicates.
                    NdDisjointShape remains = spatialEngine.difference(
                        basisIn, constraints, domain, callback);

                    if (callback.isInterrupted()) {
                        // An interrupt returns without the gap report and without visiting any
                        // child.
                        return;
                    }

                    // Report combos of the domain that are not covered by any branch
                    Set remainingCombosSet = new HashSet();

                    // Get relevant variables for branches
                    NdNamedTerm[] variables = getTestVariables(names, preproc);
                    remains = spatialEngine.projection(remains, variables);

                    if (! remains.isEmpty()) {
                        for (NdConvexShape disjoint : (List<NdConvexShape>) remains.getDisjoints()) {
                            NdFormula remainingConstraint =
                                this.formulaGenerator.generate(disjoint, true);
                            if (remainingConstraint != null) {
                                remainingCombosSet.add(new NdTopLevelPredicate(remainingConstraint));
                            }
                        }

                        if (remainingCombosSet.size() > 0) {
                            anomalies.add(
                                new NdDecisionTreeNodeAnomaly(
                                    this.context,
                                    model,
                                    this.anomalySources,
                                    1,
                                    preproc.getPath(),
                                    branchModel.getCondition(),
                                    remainingCombosSet)
                            );
                        }
                    }

                    // Analyze the children in the domain of this node
                    for (int i = 0; i < branches.length; i++) {
                        // The path entry and the unreachable mark go to the duplicate, never to
                        // preproc, which is reused for every sibling.
                        NdDecisionTreeBranchPreprocessor childPreproc = preproc.duplicate();
                        NdDecisionDAGNodeModel childModel = getNodeModel(branches[i].WjISLqA());
                        childPreproc.appendToPath(childModel);

                        // memberedPredicatesNames is keyed by each predicate's getName() and
                        // queried with the getName() of the child model's test condition. The map
                        // stays empty when this path was already unreachable.
                        if (memberedPredicatesNames.containsKey(childModel.getTestCondition().getName())) {
                            childPreproc.setPathUnreachable();
                        }

                        // Each child receives its own duplicate of this node's constraints as its
                        // domain.
                        childPreproc.setDomain(constraints.duplicate());
                        analyzeNode(false, childPreproc, model, branches[i].WjISLqA(), anomalies, callback);
                    }
                }
            }
        } catch (NdConstraintNotSupportedException e) {
            // Caught ahead of the NdFormulaException clause, which would turn it into an assertion
            // failure. It unwinds every recursion level up to verifyDecisionTree, which reports it
            // as a single anomaly.
            throw e;
        } catch(NdFormulaException fex) {
            ((NdWrappedException)fex).printStackTrace();
            NdBaseObject.advAssert(false);
        }
    }

    /**
     * Wrapper to {@link #analyzeNode}. Indexes the branch annotations, extracts
     * the root of the decision tree and starts the analysis of the entire tree.
     *
     * @param  model        Decision tree definition
     * @param  preproc      Definition complement
     * @param  callback     Verifier interface
     *
     * @return              Found anomalies
     *
     * @throws NdVerificationException      In case of critically malformed trees
     */
    public List verifyDecisionTree(
            NdPromAstNode model,
            NdDecisionTreeBranchPreprocessor preproc,
            boolean checkGap,
            NdBranchAnnotation[] annots,
            NdVerifierCallback callback)
            throws NdVerificationException {
        NdBaseObject.advAssertNonNull(preproc);
        NdBaseObject.advAssertNonNull(annots);
        NdBaseObject.advAssertNonNull(callback);

        // Index the annotations based on the IDs
        this.annotationsById.clear();

        for (int i = 0; i < annots.length; i++) {
            NdTopLevelPredicate pred = annots[i].getTestCondition();
            // When an id repeats, only the last annotation with that id is kept.
            this.annotationsById.put(pred.getName(), annots[i]);
        }

        OverlapCallback overlapCallback = new OverlapCallback(callback);
        List anomalies = new ArrayList();

        NdModelDecisionDAG graph = (NdModelDecisionDAG) model.getSourceAstNode();
        DecGraphNode rootNode = graph.getRootNode();

        if (rootNode != null) {
            NdPlainBranchPreprocessor prepr = preproc.getPlainPreprocessor();

            // Create basis
            ArrayList issues = new ArrayList();
            NdBasis basis = spatialEngine.createDomainBasis(prepr, annots,
                    1000,
                    issues);

            // Set root node in path
            preproc.appendToPath(getNodeModel(rootNode));

            // Set universe as domain for the root shape
            preproc.setDomain(new NdArrayDisjointShape(NdComboShape.makeUniversum(basis)));

            // Initiate the analysis
            if (rootNode.getSuccessorCount() > 0) {
                try {
                    analyzeNode(true, preproc, graph, rootNode, anomalies, overlapCallback);
                } catch (NdConstraintNotSupportedException e) {
                    // Reached only through the rethrow in analyzeNode. The anomaly goes straight
                    // to the callback, not into the returned list, and nothing is reported when
                    // the token is disabled. Anomalies found before the exception are still
                    // returned.
                    if (NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED.isEnabled()) {
                        NdTopLevelPredicate constraint = ((NdFormulaException)e).getPredicate();
                        overlapCallback.fireAnomaly(
                            NdConsistencyAnomalyHelper.makeAnomalyWithFormula(
                                "Decision Tree Analyzer",
                                NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED,
                                NdStrings.getText(NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED.getMessageId()),
                                constraint,
                                model,
                                callback.getContainer(),
                                callback.getContainerName()
                            )
                        );
                    }
                } catch (NdFormulaException e) {
                    NdBaseObject.advAssert(false);
                }
            }

            return anomalies;
        } else {
            // A graph without a root node is rejected rather than returning an empty list.
            throw new NdVerificationException(model, "MalformedDecisionTree");
        }
    }
}
