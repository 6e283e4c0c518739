/*
 * Adds a test string and a nested body flow to the entity fields of NdFlowEntityInfo. The body is
 * an NdFlowInfo owned by this loop and is written one depth level deeper than the loop itself.
 */
package com.quarilix.template.metaphor.ruleflow;

public class NdFlowLoopInfo extends NdFlowEntityInfo
	implements NdMetaphorFlowLoop
{
	static final String LOOP_CLASS = "__ND_LOOP_CLASS__";

	private static final String LOOP_SEPARATOR = "__ND_LOOP_SEP__";

	NdFlowInfo flow;

	String test;

	NdFlowLoopInfo(NdFlowInfo parentFlow)
	{
		super(parentFlow);
	}


	public NdFlowLoopInfo(String encodedInfo, NdFlowInfo parentFlow)
	{
		super(encodedInfo, parentFlow);
	}

	public NdMetaphorFlow getFlow()
	{
		return flow;
	}

	public String getTest()
	{
		return test;
	}

	protected String getSeparator()
	{
		return LOOP_SEPARATOR;
	}

	protected String getClassId()
	{
		return LOOP_CLASS;
	}

	protected int initialize(String [] infoChunks)
	{
		int nextIndex = super.initialize(infoChunks);

		test = infoChunks[nextIndex++];
		// The body flow gets this loop as its container, and it is the last chunk read, matching
		// serializeValue.
		flow = new NdFlowInfo(infoChunks[nextIndex++], this);

		return nextIndex;
	}

	protected void serializeValue(StringBuffer info, int depth,
		String separator)
	{
		super.serializeValue(info, depth, separator);
		info.append(separator).append(test);
		// Using depth + 1 makes the body's separators differ from the loop's: a loop at depth 1
		// writes "__ND_FLOW_SEP__2__" between body nodes.
		info.append(separator).append(flow.serialize(depth + 1));
	}
}
