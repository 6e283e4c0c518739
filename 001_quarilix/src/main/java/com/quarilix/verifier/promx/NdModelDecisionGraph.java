package com.quarilix.verifier.promx;

import com.quarilix.template.metaphor.decgraph.NdDecGraphModel;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;

/**
 * This class represents .dec decision graph.
 */
public class NdModelDecisionGraph extends NdModelDecisionDAG
{
    /**
     * Constructor.
     * 
     * @param instance graph metaphor instance
     * @param impl associated ruleset
     */
    public NdModelDecisionGraph(
        final NdDecGraphModel instance,
        final NdPromSrlRuleset impl)
    {
        // The model is cast to the graph model type that the shared base keeps. The base asserts
        // that neither argument is null.
        super((NdGraphMetaphorModel) instance, impl);
    }
    
    /**
     * @see NdModelDecisionDAG#getRootNode()
     */
    public NdDAGNode getRootNode()
    {
        // The root is read straight from the stored graph model, with no cast back to the graph
        // type.
        return this.getMetaphorInstance().getRootNode();
    }

	/**
     * @see NdModelMetaphorInstance#getType()
     */
	public int getType()
	{
		return TYPE_DECISION_GRAPH;
	}
}
