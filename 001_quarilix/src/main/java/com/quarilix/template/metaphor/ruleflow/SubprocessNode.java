/*
 * Wraps subprocess content as a subprocess node. The name of the ruleflow it refers to is rendered
 * from text content through RuleflowImpl.generateText.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocessContent;

public class SubprocessNode extends RuleflowFlowEntity implements NdMetaphorFlowSubprocess
{
	public SubprocessNode (NdPromFlowSubprocessContent subprocessContent)
	{
		super (subprocessContent);
	}

	/**
	 * Any placeholder in the name comes back as its dotted reference in angle brackets, not as
	 * resolved text.
	 */
	public String getRuleflowName ()
	{
		return RuleflowImpl.generateText (getRuleflowNameContent ());
	}

	public NdPromTextContent getRuleflowNameContent ()
	{
		return getSubprocessContent ().getRuleflowNameContent ();
	}

	public NdPromFlowSubprocessContent getSubprocessContent ()
	{
		return (NdPromFlowSubprocessContent) getContent ();
	}
}
