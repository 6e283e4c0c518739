/*
 * Wraps loop content as a loop node that owns a nested flow over the loop's flow content. Its test
 * text is rendered through RuleflowImpl.generateText.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoopContent;

public class LoopNode extends RuleflowFlowEntity implements NdMetaphorFlowLoop
{
	private NdMetaphorFlow flow;

	public LoopNode (NdPromFlowLoopContent flowLoopContent)
	{
		super (flowLoopContent);
		// The nested FlowImpl is built once here with this node as its container, so getFlow
		// always returns the same instance.
		flow = new FlowImpl (getLoopContent ().getFlowFlowContent (), this);
	}

	public NdMetaphorFlow getFlow ()
	{
		return flow;
	}

	public String getTest ()
	{
		return RuleflowImpl.generateText (getTestContent ());
	}

	public NdPromTextContent getTestContent ()
	{
		return getLoopContent ().getFlowTestContent ();
	}

	public NdPromFlowLoopContent getLoopContent ()
	{
		return (NdPromFlowLoopContent) getContent ();
	}
}
