package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Factory for making information messages about anomalies during decision DAG analysis.
 */
public interface NdDAGAnomalyFactory {

    /**
     * Make a self-contradictory branch anomaly.
     *
     * @param verificationContext the verification context.
     * @param pg                  provides graph metaphor.
     * @param nameMap             maps node names to nodes.
     * @param errorCode           the error type.
     * @param nodePath            the path from the root node to the anomalous node.
     * @param contradiction       the self-contradictory branch condition.
     * @return an anomaly reflecting self-contradictory branch anomaly.
     */
    NdDecisionDAGNodeAnomaly makeSelfContradictoryAnomaly(NdVerificationContext verificationContext,
                                                          NdGraphMetaphorModel pg, Map nameMap, int errorCode,
                                                          List nodePath, NdTopLevelPredicate contradiction);

    /**
     * Make an anomaly reflecting branches, which never occur.
     *
     * @param verificationContext the verification context.
     * @param pg                  provides graph metaphor.
     * @param nameMap             maps node names to nodes.
     * @param errorCode           the error type.
     * @param nodePath            the path from the root node to the anomalous node.
     * @param parentPredicate     the anomalous node condition.
     * @param predicates          predicates of the infeasible parts of the node condition.
     * @return an anomaly reflecting a branch, which never occurs.
     */
    NdDecisionDAGNodeAnomaly makeInfeasiblePathAnomaly(NdVerificationContext verificationContext,
                                                       NdGraphMetaphorModel pg, Map nameMap, int errorCode,
                                                       List nodePath, NdTopLevelPredicate parentPredicate,
                                                       Collection predicates);

    /**
     * Make an anomaly reflecting an unreachable node.
     *
     * @param verificationContext the verification context.
     * @param pg                  provides graph metaphor.
     * @param nameMap             maps node names to nodes.
     * @param errorCode           the error type.
     * @param nodePath            the path from the root node to the anomalous node.
     * @param predicate           unreachable node.
     * @return an anomaly reflecting an unreachable node.
     */
    NdDecisionDAGNodeAnomaly makeInfeasiblePathAnomaly(NdVerificationContext verificationContext,
                                                       NdGraphMetaphorModel pg, Map nameMap, int errorCode,
                                                       List nodePath, NdTopLevelPredicate predicate);

    /**
     * Make an anomaly reflecting a node which is only partially reachable.
     *
     * @param verificationContext    the verification context.
     * @param pg                     provides graph metaphor.
     * @param nameMap                maps node names to nodes.
     * @param errorCode              the error type.
     * @param nodePath               the path from the root node to the anomalous node.
     * @param nodeCondition          the anomalous node condition.
     * @param unreachablePredicates  predicates of the unreachable parts of the node condition.
     * @return an anomaly reflecting a node which is only partially reachable.
     */
    NdDecisionDAGNodeAnomaly makePartiallyInfeasiblePathAnomaly(NdVerificationContext verificationContext,
                                                                NdGraphMetaphorModel pg, Map nameMap, int errorCode,
                                                                List nodePath, NdTopLevelPredicate nodeCondition,
                                                                Collection unreachablePredicates);

    /**
     * Make an anomaly reflecting the edges have intersecting conditions.
     *
     * @param verificationContext the verification context.
     * @param pg                  provides graph metaphor.
     * @param nameMap             maps node names to nodes.
     * @param errorCode           the error type.
     * @param nodePath            the path from the root node to the anomalous node.
     * @param predicate           the anomalous node condition.
     * @param overlaps            intersecting node conditions.
     * @return an anomaly reflecting the edges have intersecting conditions.
     */
    NdDecisionDAGNodeAnomaly makeOverlappedNodeConditionsAnomaly(NdVerificationContext verificationContext,
                                                                 NdGraphMetaphorModel pg, Map nameMap, int errorCode,
                                                                 List nodePath, NdTopLevelPredicate predicate,
                                                                 Collection overlaps);

    /**
     * Make an anomaly reflecting an incomplete DAG node.
     *
     * @param verificationContext the verification context.
     * @param pg                  provides graph metaphor.
     * @param nameMap             maps node names to nodes.
     * @param errorCode           the error type.
     * @param nodePath            the path from the root node to the anomalous node.
     * @param predicate           the anomalous node condition.
     * @param holePredicates      predicates describing the holes
     * @return an anomaly reflecting the incomplete DAG node.
     */
    NdDecisionDAGNodeAnomaly makeIncompleteNodeAnomaly(NdVerificationContext verificationContext,
                                                       NdGraphMetaphorModel pg, Map nameMap, int errorCode,
                                                       List nodePath, NdTopLevelPredicate predicate,
                                                       Collection holePredicates);
}
