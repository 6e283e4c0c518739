/*
 * Wraps task content as a task node. It renders the implementation name and each parameter through
 * RuleflowImpl.generateText and passes the implementation type through unchanged.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowParameterTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTaskContent;

public class TaskNode extends RuleflowFlowEntity implements NdMetaphorFlowTask
{
	public TaskNode (NdPromFlowTaskContent taskContent)
	{
		super (taskContent);
	}

	public String getImplementation ()
	{
		return RuleflowImpl.generateText (getImplementationNameContent ());
	}

	public NdPromTextContent getImplementationNameContent ()
	{
		return getTaskContent ().getImplementationNameContent ();
	}

	public String[] getParameters ()
	{
		NdPromFlowParameterTextContent[] content = getTaskContent ().getFlowParameterContents ();
		// One string per parameter content, in content order; a task with no parameters yields an
		// empty array.
		String[] parameters = new String[content.length];
		for (int i = 0; i < content.length; i++)
		{
			// Each parameter is rendered separately, so an unresolved placeholder appears in that
			// parameter's string as its dotted reference in angle brackets.
			parameters [i] = RuleflowImpl.generateText (content [i]);
		}
		return parameters;
	}

	public int getImplementationType ()
	{
		// The raw int from the content is returned unchanged.
		return getTaskContent ().getImplementationType ();
	}

	public NdPromFlowTaskContent getTaskContent ()
	{
		return (NdPromFlowTaskContent) getContent ();
	}
}
