/*
 * Supplies the decision table parts of the rule set code generator. It builds the table model from
 * an instantiation tree, reports whether sequential mode optimization is on, and provides the
 * printer that walks the graph.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.template.metaphor.graph.DagVisitor;
import com.quarilix.template.metaphor.graph.RuleSetCodeGenerator;
import com.quarilix.template.metaphor.graph.MetaphorGraph;

public class DecTableGraphFactory
        extends RuleSetCodeGenerator {

    public NdGraphMetaphorModel getDAGModel(DynamicNode holder) {
        // The created model must implement both NormalizingDecTableModel and NdDecTableModel,
        // since it is cast to each.
        NormalizingDecTableModel metaphor =
                (NormalizingDecTableModel) NdDecTableModelFactory
                        .createDecTableModel();
        // Normalization on load is turned off before the instance is set, so the load that follows
        // runs with it disabled.
        metaphor.enableNormalizationOnLoad(false);

        NdMetaphorWarningException warnings = null;
        NdInstantiationElement instanceRoot = holder.getInstantiationElement();
        try {
            NdDecTableModelFactory.setDecTableInstance((NdDecTableModel) metaphor, instanceRoot);
        } catch (NdMetaphorWarningException e) {

        }
        return metaphor;
    }

    public boolean isSequentialModeOptimizationRequested(
            NdExecutionModeOptions options) {
        // True only when the option value equals the ON constant; the value must be non-null
        // because equals is called on it.
        return options.getDecisionTableDefaultSequentialModeOptimization()
                .equals(NdExecutionModeOptions.METAPHOR_SEQUENTIAL_MODE_OPTIMIZATION_ON);
    }

    public DagVisitor getGeneratorStrategy(MetaphorGraph metaphorGraph) {
        return new DecTableRulePrinter();
    }
}
