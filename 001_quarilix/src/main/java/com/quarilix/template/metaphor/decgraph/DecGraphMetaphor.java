package com.quarilix.template.metaphor.decgraph;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.template.metaphor.graph.DagVisitor;
import com.quarilix.template.metaphor.graph.RuleCodeGenerator;
import com.quarilix.template.metaphor.graph.RuleSetCodeGenerator;
import com.quarilix.template.metaphor.graph.MetaphorGraph;

/**
 * Code generation support for the decision graph metaphor.
 */
public class DecGraphMetaphor extends RuleSetCodeGenerator {

    /**
     * Method to determine if decision graph sequential mode optimization is turned on
     *
     * @param executionModeOptions execution mode options from a mode
     * @return boolean value
     */
    public boolean isSequentialModeOptimizationRequested(NdExecutionModeOptions executionModeOptions) {
        // Only an exact match with the ON constant counts; any other setting gives false.
        return executionModeOptions.getDecisionGraphDefaultSequentialModeOptimization().
          equals(NdExecutionModeOptions.METAPHOR_SEQUENTIAL_MODE_OPTIMIZATION_ON);
    }

    /**
     * Create a metaphor model for a decision graph.
     */
    public NdGraphMetaphorModel getDAGModel(DynamicNode instantiationContext) {

        // The factory result is cast to the server model, so any other returned type throws
        // ClassCastException here.
        NdDecGraphServerModel model = (NdDecGraphServerModel) NdDecGraphModelFactory.createDecGraphModel();
        Object instance = null;
        NdInstantiationElement instantiationElement = instantiationContext.getInstantiationElement();

        // A warning while attaching the instance is swallowed. Callers get a model either way and
        // cannot tell a failed load from a successful one.
        try {
            NdDecGraphModelFactory.setDecGraphInstance((NdDecGraphModel) model, instantiationElement);
        } catch (NdMetaphorWarningException mwe) {
            // If failed to load a decisiongraph instance, return an empty model;
        }

        return model;
    }

    /**
     * The graph argument is not consulted; each call returns a new RuleCodeGenerator.
     */
    public DagVisitor getGeneratorStrategy(MetaphorGraph dagModel) {

        return new RuleCodeGenerator();

    } // getGeneratorStrategy

}
