/*
 * Decision-graph variant of the node anomaly that keeps all message building from its parent and
 * overrides only how a condition is printed: it prints the predicate's core formula and never
 * reads the graph or node map. The parent constructors call this override while building the path,
 * so it must not use instance fields of this class.
 */
package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Makes verification message for decision graph nodes.
 * @see NdDecisionDAGNodeAnomaly
 */
public class NdDecisionGraphNodeAnomaly extends NdDecisionDAGNodeAnomaly {

    NdDecisionGraphNodeAnomaly(NdVerificationContext context,
                               NdGraphMetaphorModel graph, Map nodeMap, int sort, List intermediateNodes,
                               NdTopLevelPredicate branch) {
        super(context, graph, nodeMap, sort, intermediateNodes, branch);
    }

    NdDecisionGraphNodeAnomaly(NdVerificationContext context,
                               NdGraphMetaphorModel graph, Map nodeMap, int sort, List intermediateNodes,
                               NdTopLevelPredicate branch, Collection intervals) {
        super(context, graph, nodeMap, sort, intermediateNodes, branch, intervals);
    }

    protected String _printCondition(NdGraphMetaphorModel graph, Map nodeMap, NdTopLevelPredicate pred) {
        return _formulaPrinter.print(pred.core);
    }
}
