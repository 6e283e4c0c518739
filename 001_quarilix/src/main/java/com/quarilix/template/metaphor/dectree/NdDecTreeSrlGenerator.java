package com.quarilix.template.metaphor.dectree;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.graph.DagVisitor;
import com.quarilix.template.metaphor.graph.MetaphorGraph;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.template.metaphor.graph.RuleCodeGenerator;
import com.quarilix.template.metaphor.graph.RuleSetCodeGenerator;

/**
 * Generator for decisions trees
 */       
public class NdDecTreeSrlGenerator extends RuleSetCodeGenerator {
  /**
   * Return true if sequential mode optimization has been requested.
   * @param options Generation options
   * @return true if sequential mode optimization has been requested.
   */
  public boolean isSequentialModeOptimizationRequested(NdExecutionModeOptions options) {
    // options and its decision tree default must be non-null, since equals is called on that
    // value.
    return options.getDecisionTreeDefaultSequentialModeOptimization().equals(NdExecutionModeOptions.METAPHOR_SEQUENTIAL_MODE_OPTIMIZATION_ON);
  }

  /**
   * Get the directed acycle graph model for the rule set.
   */  
  public NdGraphMetaphorModel getDAGModel(DynamicNode dataSet) {
    NdDecTreeServerModel dagModel = (NdDecTreeServerModel)NdDecTreeModelFactory.createDecTreeModel();
    Object model = null;
    NdInstantiationElement inst = dataSet.getInstantiationElement();
    try {
      // The cast needs the created model to implement both NdDecTreeModel and
      // NdDecTreeServerModel. Warnings raised while filling it are dropped, so a model is returned
      // even then.
      NdDecTreeModelFactory.setDecTreeInstance((NdDecTreeModel)dagModel, inst);
    }
    catch (NdMetaphorWarningException exc) {
      // ignore warnings
    }
    return dagModel;
  }

  /**
   * Get a graph visitor for generating nodes as a rule set.
   */ 
  public DagVisitor getGeneratorStrategy(MetaphorGraph graph) {
    // A new generator is made on each call, and the graph is not consulted.
    return new RuleCodeGenerator();
  }
}
