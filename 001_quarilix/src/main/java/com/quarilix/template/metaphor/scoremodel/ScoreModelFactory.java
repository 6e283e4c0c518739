/*
 * Code-generation entry for score models: it builds a score model bound to the node's
 * instantiation element, tells whether sequential-mode optimization is on, and picks the visitor
 * that writes the graph. ScoreModelCodeGenerator is chosen only when the metaphor has no
 * user-defined patterns; otherwise, or when reading them fails, ScoreModelRuleWriter is used.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.template.metaphor.graph.DagVisitor;
import com.quarilix.template.metaphor.graph.RuleSetCodeGenerator;
import com.quarilix.template.metaphor.graph.MetaphorGraph;

public class ScoreModelFactory extends RuleSetCodeGenerator {

	public ScoreModelFactory() {
		super();
	}

	public NdGraphMetaphorModel getDAGModel(DynamicNode context) {
		ScoreModel model = (ScoreModel) NdScoreModelModelFactory.createScoreModelModel();

		NdInstantiationElement instance = null;
		instance = context.getInstantiationElement();
		try {
			// The cast assumes the factory returns an NdScoreModelModel; a warning exception is
			// swallowed and the model is still returned.
			NdScoreModelModelFactory.setScoreModelInstance((NdScoreModelModel) model, instance);
		} catch (NdMetaphorWarningException explain) {
			// warnings raised while binding the instance are ignored
		}
		return model;
	}

	public boolean isSequentialModeOptimizationRequested(NdExecutionModeOptions options) {
		// The option value is the receiver of equals, so a null value throws.
		return options.getScoreModelDefaultSequentialModeOptimization().equals(
				NdExecutionModeOptions.METAPHOR_SEQUENTIAL_MODE_OPTIMIZATION_ON);
	}

	public DagVisitor getGeneratorStrategy(MetaphorGraph model) {
		DagVisitor generator = null;
		try {
			if (model.getMetaphor().getUserDefinedPatterns(model.getContext()).length == 0) {
				generator = new ScoreModelCodeGenerator();
			} else {
				generator = new ScoreModelRuleWriter();
			}
		} catch (TemplateRenderException e) {
			// A failure to read user patterns falls back to the rule writer instead of
			// propagating.
			generator = new ScoreModelRuleWriter();
		}
		return generator;
	}
}
