/*
 * Holds a list of flow entity instances with its count, minimum, maximum, path, parameter name and
 * allowed templates, and converts it to and from a delimited string. The string constructor calls
 * deserialize. It splits the text into seven chunks, rebuilds each child through
 * NdInfoSerializationSupport.restoreNodeInfo and links each child back to this list with
 * setContainingInstanceListInfo. serialize writes the same fields in the same order and tags its
 * separators with the nesting depth, so nested lists use different separator strings. The array
 * getters hand out copies.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.util.hmi.NdHmiSerializer;

public class NdFlowEntityInstanceListInfo
	implements NdFlowNodeInfo, NdInstanceInfo
{
	static final String
		ENTITY_INST_LIST_CLASS = "__ND_ENITY_INST_LIST_CLASS__";

	/**
	 * These are base separators: serialize appends the depth and "__" to the first two, while
	 * TEMPLATE_SEPARATOR is written without a depth.
	 */
	private static final String
		ENTITY_INST_LIST_SEPARATOR = "__ND_ENTITY_INST_LIST__",
		ENTITY_SEPARATOR = "__ENTITY__",
		TEMPLATE_SEPARATOR = "__TEMPLATE__";

	NdFlowEntityInstanceInfo []flowEntities;

	private NdMetaphorFlow parentFlow;

	int count,
		minimum,
		maximum;

	String path,
		parameterName;

	NdTemplateDescriptor []allowedTemplateDescriptors;

	/**
	 * Only parentFlow is set here, so flowEntities and allowedTemplateDescriptors stay null and
	 * the array getters throw NullPointerException until they are assigned.
	 */
	NdFlowEntityInstanceListInfo(NdFlowInfo parentFlow)
	{
		this.parentFlow = parentFlow;
	}

	public NdFlowEntityInstanceListInfo(
		String info, NdFlowInfo parentFlow)
	{
		// parentFlow is passed to deserialize directly because the field is assigned only after it
		// returns; the restored children receive it as their parent.
		deserialize(info, parentFlow);

		this.parentFlow = parentFlow;
	}

	/**
	* Returns the sub-entities for which all instances are stored in this
	* list.
	* @return	All children in this instance list.
	*/
	public NdFlowEntityInstanceInfo [] getFlowEntities()
	{
		NdFlowEntityInstanceInfo [] childInfos = new
			NdFlowEntityInstanceInfo[flowEntities.length];

		System.arraycopy(flowEntities, 0, childInfos, 0,
			flowEntities.length);

		return childInfos;
	}

	public String getPath()
	{
		return path;
	}

	public String getParameterName()
	{
		return parameterName;
	}

	public NdTemplateDescriptor getTemplateDescriptor()
	{
		// An instance list has no template descriptor of its own.
		return null;
	}

	/**
	* Retrieves the set of templates that are allowed to be instantiated
	* in a list.
	* @return	The allowed templates.
	*/
	public NdTemplateDescriptor [] getAllowedTemplateDescriptors()
	{
		NdTemplateDescriptor [] allowedTemplates = new
			NdTemplateDescriptor[allowedTemplateDescriptors.length];

		System.arraycopy(allowedTemplateDescriptors, 0, allowedTemplates, 0,
			allowedTemplateDescriptors.length);

		return allowedTemplates;
	}

	public int getCount()
	{
		return count;
	}

	public int getMinimum()
	{
		return minimum;
	}

	public int getMaximum()
	{
		return maximum;
	}

	public NdMetaphorFlow getParentFlow()
	{
		return parentFlow;
	}

	private void deserialize(String info, NdFlowInfo parentFlow)
	{
		// Chunk order matches serialize: 0 count, 1 minimum, 2 maximum, 3 path, 4 parameter name,
		// 5 child entities, 6 template descriptors; fewer than seven chunks throws
		// ArrayIndexOutOfBoundsException.
		String [] infoChunks = NdInfoSerializationSupport.splitDepthTokens(
			info, ENTITY_INST_LIST_SEPARATOR);

		NdHmiSerializer serializer = new NdHmiSerializer();

		count = serializer.deserializeInteger(infoChunks[0]);
		minimum = serializer.deserializeInteger(infoChunks[1]);
		maximum = serializer.deserializeInteger(infoChunks[2]);
		path = infoChunks[3];
		parameterName = infoChunks[4];

		String [] infos = NdInfoSerializationSupport.splitDepthTokens(
			infoChunks[5], ENTITY_SEPARATOR);

		flowEntities = new NdFlowEntityInstanceInfo[infos.length];

		for (int i = 0; i < infos.length; i++)
		{
			// The cast requires each restored child to be an instance type; any other node type
			// throws ClassCastException.
			flowEntities[i] = (NdFlowEntityInstanceInfo)NdInfoSerializationSupport
				.restoreNodeInfo(infos[i], parentFlow);
			flowEntities[i].setContainingInstanceListInfo(this);
		}

		String []templateDescriptors = serializer.tokenizeString(infoChunks[6],
			TEMPLATE_SEPARATOR, true);
		allowedTemplateDescriptors = new NdTemplateDescriptor[templateDescriptors.length];

		for (int i = 0; i < templateDescriptors.length; i++)
		{
			allowedTemplateDescriptors[i] = new NdTemplateDescriptor(
				templateDescriptors[i]);
		}
	}

	String serialize(int depth)
	{
		// For depth 2 the separator is "__ND_ENTITY_INST_LIST__2__", and a list one level deeper
		// uses "__ND_ENTITY_INST_LIST__3__", so inner and outer separators are different strings.
		String separator =
			new StringBuffer().append(ENTITY_INST_LIST_SEPARATOR).append(
				depth).append("__").toString();
		StringBuffer info = new StringBuffer();
		
		info.append(depth).append("__DEPTH__");
		info.append(count).append(separator);
		info.append(minimum).append(separator);
		info.append(maximum).append(separator);
		info.append(path).append(separator);
		info.append(parameterName).append(separator);
		// The depth marker is repeated ahead of the entity chunk, which gives chunk 5 its own
		// depth prefix for the second splitDepthTokens call in deserialize.
		info.append(depth).append("__DEPTH__");

		String childSep =
			new StringBuffer().append(ENTITY_SEPARATOR).append(
				depth).append("__").toString();

		for (int i = 0; i < flowEntities.length; i++)
		{
			// Separators go only between entries, so a list with no entities produces an empty
			// chunk 5.
			if (i > 0)
				info.append(childSep);
			info.append(NdInfoSerializationSupport.encodeNodeInfo(
				flowEntities[i], depth));
		}

		// This separator is written even when there are no entities, which keeps the templates at
		// chunk 6.
		info.append(separator);

		for (int i = 0; i < allowedTemplateDescriptors.length; i++)
		{
			if (i > 0)
				info.append(TEMPLATE_SEPARATOR);
			info.append(allowedTemplateDescriptors[i].serialize());
		}

		return info.toString();
	}
}
