/*
 * Builds decision-graph anomalies, one factory method per anomaly sort. Each method returns a
 * NdDecisionGraphNodeAnomaly whose sort is fixed by the method rather than taken from an argument.
 * Methods that receive a collection pass it on as the interval list, so its element type must
 * match that sort. The two methods without a collection use the constructor that stores the
 * printed branch condition as the only interval.
 */
package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Constructs control flow anomaly for decision graph nodes.
 * @see NdDecisionDAGNodeAnomaly
 */
public class NdDecisionGraphAnomalyFactory implements NdDAGAnomalyFactory {

    /**
     * The int color argument is not passed on; the anomaly always gets OVERLAPPED_NODE. intervals
     * must therefore hold OverlapRecord items, and each record yields one message with both
     * conditions and their overlap formula.
     */
    public NdDecisionDAGNodeAnomaly makeOverlappedNodeConditionsAnomaly(NdVerificationContext context,
                                                                        NdGraphMetaphorModel graph, Map nmap,
                                                                        int color, List ipnodes,
                                                                        NdTopLevelPredicate base,
                                                                        Collection intervals) {
        return new NdDecisionGraphNodeAnomaly(context, graph, nmap,  NdDecisionDAGNodeAnomaly.OVERLAPPED_NODE,
                                              ipnodes, base, intervals);
    }

    /**
     * Each element of gaps must be a predicate. Each one yields one infeasible-path message with
     * its printed condition.
     */
    public NdDecisionDAGNodeAnomaly makeInfeasiblePathAnomaly(NdVerificationContext context,
                                                              NdGraphMetaphorModel graph, Map nmap,
                                                              int color, List ipnodes,
                                                              NdTopLevelPredicate branch, Collection gaps) {
        return new NdDecisionGraphNodeAnomaly(context, graph, nmap, NdDecisionDAGNodeAnomaly.INFEASIBLE_PATH,
                                              ipnodes, branch, gaps);
    }

    /**
     * Each predicate in intervals yields one message that pairs the branch condition with that
     * predicate along the path.
     */
    public NdDecisionDAGNodeAnomaly makePartiallyInfeasiblePathAnomaly(NdVerificationContext context,
                                                                       NdGraphMetaphorModel graph, Map nmap,
                                                                       int color, List ipnodes,
                                                                       NdTopLevelPredicate branch, Collection intervals) {
        return new NdDecisionGraphNodeAnomaly(context, graph, nmap, NdDecisionDAGNodeAnomaly.PARTIALLY_INFEASIBLE_PATH,
                                              ipnodes, branch, intervals);
    }

    /**
     * Each predicate in gaps becomes one incomplete-node message whose text is that gap's printed
     * condition, with or without the path depending on whether the node is the root.
     */
    public NdDecisionDAGNodeAnomaly makeIncompleteNodeAnomaly(NdVerificationContext context,
                                                              NdGraphMetaphorModel graph, Map nmap,
                                                              int color, List ipnodes,
                                                              NdTopLevelPredicate branch, Collection gaps) {
        return new NdDecisionGraphNodeAnomaly(context, graph, nmap, NdDecisionDAGNodeAnomaly.INCOMPLETE_NODE,
                                   ipnodes, branch, gaps);
    }

    /**
     * Only the branch is given, so exactly one message results. It becomes a shadowed-condition
     * message when the printed branch equals the shared shadowed text.
     */
    public NdDecisionDAGNodeAnomaly makeSelfContradictoryAnomaly(NdVerificationContext context,
                                                                 NdGraphMetaphorModel graph, Map nmap, int color,
                                                                 List ipnodes, NdTopLevelPredicate branch) {
        return new NdDecisionGraphNodeAnomaly(context, graph, nmap, NdDecisionDAGNodeAnomaly.SELF_CONTRADICTORY_NODE,
                                              ipnodes, branch);
    }

    /**
     * Overload without a collection. The sort argument is not used and INFEASIBLE_PATH is always
     * applied, giving one message about the branch condition itself.
     */
    public NdDecisionDAGNodeAnomaly makeInfeasiblePathAnomaly(NdVerificationContext context,
                                                              NdGraphMetaphorModel graph,
                                                              Map nodeMap,
                                                              int sort, List intermediateNodes,
                                                              NdTopLevelPredicate branch) {
        return new NdDecisionGraphNodeAnomaly(context, graph, nodeMap, NdDecisionDAGNodeAnomaly.INFEASIBLE_PATH,
                                              intermediateNodes, branch);
    }
}
