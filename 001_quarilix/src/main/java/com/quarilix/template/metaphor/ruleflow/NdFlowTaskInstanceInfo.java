/*
 * Extends the task with the path, parameter name and template descriptor of one instance, plus a
 * link to the instance list that holds it. initialize and serializeValue first handle the task
 * chunks, ending with the implementation type, then read or write these three fields in the same
 * order.
 */
package com.quarilix.template.metaphor.ruleflow;

public class NdFlowTaskInstanceInfo extends NdFlowTaskInfo
	implements NdFlowEntityInstanceInfo
{
	static final String TASK_INST_CLASS = "__ND_TASK_INST_CLASS__";

	private static final String TASK_INST_SEPARATOR = "__ND_TASK_INST_SEP__";

	String path,
		parameterName;

	NdTemplateDescriptor templateDescriptor;

	/**
	 * This stays null unless it is set; NdFlowEntityInstanceListInfo.deserialize sets it for each
	 * child it restores.
	 */
	private NdFlowEntityInstanceListInfo containingInstanceListInfo;

	NdFlowTaskInstanceInfo(NdFlowInfo parentFlow)
	{
		super(parentFlow);
	}

	public NdFlowTaskInstanceInfo(String encodedInfo, NdFlowInfo parentFlow)
	{
		super(encodedInfo, parentFlow);
	}

	public String getParameterName()
	{
		return parameterName;
	}

	public String getPath()
	{
		return path;
	}

	public NdTemplateDescriptor getTemplateDescriptor()
	{
		return templateDescriptor;
	}

	public NdFlowEntityInstanceListInfo getContainingInstanceListInfo()
	{
		return containingInstanceListInfo;
	}

	public void setContainingInstanceListInfo(
		NdFlowEntityInstanceListInfo listInfo)
	{
		this.containingInstanceListInfo = listInfo;
	}

	protected String getSeparator()
	{
		return TASK_INST_SEPARATOR;
	}

	protected String getClassId()
	{
		return TASK_INST_CLASS;
	}

	protected int initialize(String [] infoChunks)
	{
		int nextIndex = super.initialize(infoChunks);

		// The order here is parameter name, path, then descriptor, and it must match
		// serializeValue, which appends them after the implementation type.
		parameterName = infoChunks[nextIndex++];
		path = infoChunks[nextIndex++];
		templateDescriptor = new NdTemplateDescriptor(infoChunks[nextIndex++]);

		return nextIndex;
	}

	protected void serializeValue(StringBuffer info, int depth,
		String separator)
	{
		super.serializeValue(info, depth, separator);
		info.append(separator).append(parameterName);
		info.append(separator).append(path);
		info.append(separator).append(templateDescriptor.serialize());
	}
}
