package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.template.metaphor.dectree.TreeNode;
import com.quarilix.template.metaphor.dectree.DecisionTreeNode;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Decision-tree form of the DAG node anomaly that overrides only how a node's condition text is
 * produced.
 */
public class NdDecisionTreeNodeAnomaly extends NdDecisionDAGNodeAnomaly {

    /**
     * Class constructor.
     *
     * @param model                    graph model
     * @param nameMap                  a Map of names to NdDAGNode instances
     * @param patternType              pattern type
     * @param bestPatterns             a List of nodes with the best pattern
     * @param representativePredicate  representative predicate
     * @param predicates               a Collection of predicates
     */
    NdDecisionTreeNodeAnomaly(NdVerificationContext context,
                              NdGraphMetaphorModel model,
                              Map nameMap,
                              int patternType,
                              List bestPatterns,
                              NdTopLevelPredicate representativePredicate,
                              Collection predicates) {
        super(context, model, nameMap, patternType, bestPatterns, representativePredicate, predicates);
    }

    /**
     * Class constructor.
     *
     * @param model                    graph model
     * @param nameMap                  a Map of names to NdDAGNode instances
     * @param patternType              pattern type
     * @param bestPatterns             a List of nodes with the best pattern
     * @param representativePredicate  representative predicate
     */
    NdDecisionTreeNodeAnomaly(NdVerificationContext context,
                              NdGraphMetaphorModel model,
                              Map nameMap,
                              int patternType,
                              List bestPatterns,
                              NdTopLevelPredicate representativePredicate) {
        super(context, model, nameMap, patternType, bestPatterns, representativePredicate);
    }

    /**
     * Chooses display text for the node named by predicate.getName(). An "otherwise" branch shows
     * the model's condition label in parentheses. An empty binding shows the node's own condition
     * label. A name missing from nameMap, a node that is not a DecisionTreeNode, or any other link
     * falls back to printing the predicate's formula.
     */
    protected String _printCondition(NdGraphMetaphorModel model, Map nameMap, NdTopLevelPredicate predicate) {
        String conditionPresentation;

        NdDAGNode node = (NdDAGNode) nameMap.get(predicate.getName());
        if (node != null && node instanceof DecisionTreeNode) {
            DecisionTreeNode dtNode = (DecisionTreeNode) node;
            TreeNode treeParentLink = dtNode.getParentLink();

            // Tested before isEmptyBinding, so a link that is both is printed as "otherwise".
            if (treeParentLink.isOtherwise()) {
                conditionPresentation = "(" + model.getNodeConditionLabel(node) + ")";
                if (shadowedConditionText == null)
                    shadowedConditionText = conditionPresentation;
            } else if (treeParentLink.isEmptyBinding()) {
                conditionPresentation = ((DecisionTreeNode)node).getConditionLabel();
            } else conditionPresentation = _formulaPrinter.print(predicate.core);
        } else conditionPresentation = _formulaPrinter.print(predicate.core);

        return conditionPresentation;
    }
}
