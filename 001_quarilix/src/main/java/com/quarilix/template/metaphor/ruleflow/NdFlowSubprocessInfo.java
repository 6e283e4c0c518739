/*
 * Adds the name of a called ruleflow to the entity fields of NdFlowEntityInfo and stores it as one
 * extra chunk after the parent's chunks.
 */
package com.quarilix.template.metaphor.ruleflow;

public class NdFlowSubprocessInfo extends NdFlowEntityInfo
	implements NdMetaphorFlowSubprocess
{
	static final String SUBPROCESS_CLASS = "__ND_SUBPROCESS_CLASS__";

	private static final String SUBPROCESS_SEPARATOR = "__ND_SUBPROCESS_SEP__";

	String ruleflowName;

	NdFlowSubprocessInfo(NdFlowInfo parentFlow)
	{
		super(parentFlow);
	}

	public NdFlowSubprocessInfo(String encodedInfo, NdFlowInfo parentFlow)
	{
		super(encodedInfo, parentFlow);
	}

	public String getRuleflowName()
	{
		return ruleflowName;
	}

	protected String getSeparator()
	{
		return SUBPROCESS_SEPARATOR;
	}

	protected String getClassId()
	{
		return SUBPROCESS_CLASS;
	}

	protected int initialize(String [] infoChunks)
	{
		// The parent returns the index after its own chunks, so the ruleflow name is read from the
		// chunk right after them; serializeValue writes it in the same place.
		int nextIndex = super.initialize(infoChunks);

		ruleflowName = infoChunks[nextIndex++];

		return nextIndex;
	}

	protected void serializeValue(StringBuffer info, int depth,
		String separator)
	{
		super.serializeValue(info, depth, separator);
		info.append(separator).append(ruleflowName);
	}
}
