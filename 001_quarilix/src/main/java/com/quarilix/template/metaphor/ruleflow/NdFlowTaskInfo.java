/*
 * Adds an implementation string, a parameter array and an integer implementation type to the
 * entity fields of NdFlowEntityInfo. initialize reads them in that order from the chunks after the
 * parent's, using NdHmiSerializer for the array and the integer. serializeValue writes them back
 * in the same order.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.util.hmi.NdHmiSerializer;

public class NdFlowTaskInfo extends NdFlowEntityInfo
	implements NdMetaphorFlowTask
{
	static final String TASK_CLASS = "__ND_TASK_CLASS__";

	private static final String TASK_SEPARATOR = "__ND_TASK_SEP__";

	String implementation;

	String [] parameters;

	int implementationType;

	NdFlowTaskInfo(NdFlowInfo parentFlow)
	{
		super(parentFlow);
	}

	public NdFlowTaskInfo(String encodedInfo, NdFlowInfo parentFlow)
	{
		super(encodedInfo, parentFlow);
	}

	public String getImplementation()
	{
		return implementation;
	}

	public String [] getParameters()
	{
		return parameters;
	}

	public int getImplementationType()
	{
		return implementationType;
	}

	protected String getSeparator()
	{
		return TASK_SEPARATOR;
	}

	protected String getClassId()
	{
		return TASK_CLASS;
	}

	protected int initialize(String [] infoChunks)
	{
		int nextIndex = super.initialize(infoChunks);

		implementation = infoChunks[nextIndex++];
		NdHmiSerializer serializer = new NdHmiSerializer();
		// The whole parameter array sits in one chunk, encoded by serializeArray in
		// serializeValue.
		parameters = serializer.deserializeStringArray( infoChunks[nextIndex++] );
		implementationType = serializer.deserializeInteger(infoChunks[nextIndex++]);

		return nextIndex;
	}

	protected void serializeValue(StringBuffer info, int depth,
		String separator)
	{
		super.serializeValue(info, depth, separator);
		info.append(separator).append(implementation);
		NdHmiSerializer serializer = new NdHmiSerializer();
		info.append(separator).append(serializer.serializeArray(parameters));
		// The type is written as decimal text, which initialize reads back with
		// deserializeInteger.
		info.append(separator).append(implementationType);
	}
}
