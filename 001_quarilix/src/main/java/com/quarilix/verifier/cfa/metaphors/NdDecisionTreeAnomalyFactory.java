/*
 * Creates decision tree node anomalies for the DAG anomaly checks. Each factory method forwards
 * its context, model, name map, best patterns and representative predicate unchanged to a new
 * NdDecisionTreeNodeAnomaly and adds a fixed pattern type, so the pattern type is chosen by which
 * method the caller invokes. The resulting anomaly takes condition text from the decision tree
 * node links where it can, instead of only from the formula.
 */
package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implements NdDAGAnomalyFactory for decision trees; it has no fields, so one instance can serve
 * any number of calls.
 */
public class NdDecisionTreeAnomalyFactory implements NdDAGAnomalyFactory {
    /**
     * Incomplete node anomalies use pattern type 1 and keep the predicates collection.
     */
    public NdDecisionDAGNodeAnomaly makeIncompleteNodeAnomaly(NdVerificationContext context,
                                                              NdGraphMetaphorModel model,
                                                              Map nameMap,
                                                              int partitionNumber,
                                                              List bestPatterns,
                                                              NdTopLevelPredicate representativePredicate,
                                                              Collection predicates) {
        // The NdDecisionTreeNodeAnomaly constructors are package-private, so code outside this
        // package obtains these anomalies through this factory.
        return new NdDecisionTreeNodeAnomaly(context, model, nameMap, 1, bestPatterns, representativePredicate, predicates);
    }

    /**
     * Infeasible path anomalies use pattern type 2; this overload passes the predicates collection
     * on.
     */
    public NdDecisionDAGNodeAnomaly makeInfeasiblePathAnomaly(NdVerificationContext context,
                                                              NdGraphMetaphorModel model,
                                                              Map nameMap,
                                                              int partitionNumber,
                                                              List bestPatterns,
                                                              NdTopLevelPredicate representativePredicate,
                                                              Collection predicates) {
        return new NdDecisionTreeNodeAnomaly(context, model, nameMap, 2, bestPatterns, representativePredicate, predicates);
    }

    /**
     * Same pattern type 2 as the overload above, but built with the constructor that takes no
     * predicates collection.
     */
    public NdDecisionDAGNodeAnomaly makeInfeasiblePathAnomaly(NdVerificationContext context,
                                                              NdGraphMetaphorModel model,
                                                              Map nameMap,
                                                              int partitionNumber,
                                                              List bestPatterns,
                                                              NdTopLevelPredicate representativePredicate) {
        return new NdDecisionTreeNodeAnomaly(context, model, nameMap, 2, bestPatterns, representativePredicate);
    }

    /**
     * Overlapped node conditions use pattern type 5, the highest number handed out here.
     */
    public NdDecisionDAGNodeAnomaly makeOverlappedNodeConditionsAnomaly(NdVerificationContext context,
                                                                        NdGraphMetaphorModel model,
                                                                        Map nameMap,
                                                                        int partitionNumber,
                                                                        List bestPatterns,
                                                                        NdTopLevelPredicate representativePredicate,
                                                                        Collection predicates) {
        return new NdDecisionTreeNodeAnomaly(context, model, nameMap, 5, bestPatterns, representativePredicate, predicates);
    }

    /**
     * Partially infeasible path anomalies use pattern type 3 and keep the predicates collection.
     */
    public NdDecisionDAGNodeAnomaly makePartiallyInfeasiblePathAnomaly(NdVerificationContext context,
                                                                       NdGraphMetaphorModel model,
                                                                       Map nameMap,
                                                                       int partitionNumber,
                                                                       List bestPatterns,
                                                                       NdTopLevelPredicate representativePredicate,
                                                                       Collection predicates) {
        return new NdDecisionTreeNodeAnomaly(context, model, nameMap, 3, bestPatterns, representativePredicate, predicates);
    }

    /**
     * Self-contradictory anomalies use pattern type 4 and, like the second infeasible path
     * overload, are built without a predicates collection.
     */
    public NdDecisionDAGNodeAnomaly makeSelfContradictoryAnomaly(NdVerificationContext context,
                                                                 NdGraphMetaphorModel model,
                                                                 Map nameMap,
                                                                 int partitionNumber,
                                                                 List bestPatterns,
                                                                 NdTopLevelPredicate representativePredicate) {
        return new NdDecisionTreeNodeAnomaly(context, model, nameMap, 4, bestPatterns, representativePredicate);
    }
}
