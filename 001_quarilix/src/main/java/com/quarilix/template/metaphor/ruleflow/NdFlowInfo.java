/*
 * Holds the ordered nodes of one flow and the container that owns it, and converts them to and
 * from a string. deserialize splits the text on FLOW_SEPARATOR and restores each node through
 * NdInfoSerializationSupport.restoreNodeInfo, with this flow as the parent. serialize writes a
 * depth prefix followed by each node's encoding, with a depth-tagged separator between nodes.
 */
package com.quarilix.template.metaphor.ruleflow;

public class NdFlowInfo implements NdMetaphorFlow
{
	private static final String FLOW_SEPARATOR = "__ND_FLOW_SEP__";

	NdFlowNodeInfo []flowNodes;

	private NdMetaphorFlowContainer flowContainer;

	NdFlowInfo(NdMetaphorFlowContainer flowContainer)
	{
		this.flowContainer = flowContainer;
	}

	NdFlowInfo(String info, NdMetaphorFlowContainer flowContainer)
	{
		// flowContainer is assigned only after deserialize returns, so it is still null while the
		// nodes are being restored.
		deserialize(info);

		this.flowContainer = flowContainer;
	}

	/**
	* Retrieves the nodes that are involved in this flow.
	* @return	A collection of flow nodes.
	*/
	public NdMetaphorFlowNode []getFlowNodes()
	{
		NdMetaphorFlowNode [] nodes = new NdMetaphorFlowNode[flowNodes.length];
		System.arraycopy(flowNodes, 0, nodes, 0, flowNodes.length);

		return nodes;
	}

	/**
	* Retrieves the entity that contains this flow.
	* @return	The containing flow container.
	*/
	public NdMetaphorFlowContainer getFlowContainer()
	{
		return flowContainer;
	}

	private void deserialize(String info)
	{
		String [] infoChunks = NdInfoSerializationSupport.splitDepthTokens(info,
			FLOW_SEPARATOR);

		flowNodes = new NdFlowNodeInfo[infoChunks.length];

		for (int i = 0; i < infoChunks.length; i++)
		{
			flowNodes[i] = NdInfoSerializationSupport
				.restoreNodeInfo(infoChunks[i], this);
		}
	}

	String serialize(int depth)
	{
		// At depth 0 the output looks like "0__DEPTH__<node>__ND_FLOW_SEP__0__<node>", with no
		// separator after the last node; an empty flow gives just "0__DEPTH__".
		String separator =
			new StringBuffer().append(FLOW_SEPARATOR).append(depth).append("__")
			.toString();
		StringBuffer info = new StringBuffer();

		info.append(depth).append("__DEPTH__");

		for (int i = 0; i < flowNodes.length; i++)
		{
			if (i > 0)
				info.append(separator);

			info.append(NdInfoSerializationSupport.encodeNodeInfo(flowNodes[i],
				depth));
		}
		
		return info.toString();
	}
}
