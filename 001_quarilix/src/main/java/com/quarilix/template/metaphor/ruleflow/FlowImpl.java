/*
 * Exposes a flow's repository content as a list of metaphor flow nodes and edits that content
 * through node objects. getFlowNodes walks the content items and calls createNode for each one.
 * createNode returns the node cached from the previous call when it wraps the identical content
 * object; otherwise it creates a typed node whose parent is this flow. insertNode and removeNode
 * map a node back to its content, update the node's parent link and change the repository content.
 * The node list shows such a change only at the next getFlowNodes call.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventsetContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContentPlaceholder;
import com.quarilix.template.repository.objects.flow.NdPromFlowGenericFlowItemContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoopContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocessContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTaskContent;

public class FlowImpl implements NdMetaphorFlow
{
	private NdPromFlowFlowContent flowContent;
	private NdMetaphorFlowContainer flowContainer;
	/**
	 * Node wrappers from the last getFlowNodes call, which createNode searches so that node
	 * identity stays stable between calls.
	 */
	private NdMetaphorFlowNode[] flowNodes;

	FlowImpl (NdPromFlowFlowContent flowContent, NdMetaphorFlowContainer flowContainer)
	{
		this.flowContent = flowContent;
		this.flowContainer = flowContainer;
		// Empty at first, so the first getFlowNodes call creates a node for every item.
		this.flowNodes = new NdMetaphorFlowNode[0];
	}

	public NdMetaphorFlowNode[] getFlowNodes ()
	{
		NdPromFlowGenericFlowItemContent[] content = flowContent.getFlowGenericFlowItemContents ();
		NdMetaphorFlowNode[] nodes = new NdMetaphorFlowNode[content.length];
		for (int i = 0; i < content.length; i++)
		{
			nodes [i] = createNode (content [i]);
		}
		// The cache is replaced only after the loop, so createNode searches the previous nodes
		// throughout. Nodes whose content is gone are dropped at this point.
		flowNodes = nodes;
		return flowNodes;
	}
	
	/*
	 * this code assumes that the flowNodes have already been resolved in getFlowNodes and only new objects need to be created
	 * getFlowNodes must call this method, and set flowNodes correctly before calling this method a second time 
	 */
	private NdMetaphorFlowNode createNode (NdPromFlowGenericFlowItemContent flowItemContent)
	{
		// for each native node, test if it corresponds to the passed flowItemContent
		for (int i = 0; i < flowNodes.length; i++)
		{
			// is RuleflowFlowEntity and contents match ?
			if (flowNodes [i] instanceof RuleflowFlowEntity)
			{
				// Identity comparison: a RuleflowFlowEntity is matched by its content, a
				// placeholder node by its placeholder.
				if (((RuleflowFlowEntity) flowNodes [i]).getContent () == flowItemContent)
				{
					return flowNodes [i];
				}
			}
			// is FlowItemPlaceholderNode and contents match ?
			else if (flowNodes [i] instanceof FlowItemPlaceholderNode)
			{
				if (((FlowItemPlaceholderNode )flowNodes [i]).getPlaceholder () == flowItemContent)
				{
					return flowNodes [i];
				}
			}
		}
		// no native counterpart found - create new node
		NdMetaphorFlowNode newNode;
		if (flowItemContent instanceof NdPromFlowTaskContent)
		{
			newNode = new TaskNode ((NdPromFlowTaskContent) flowItemContent);
		}
		else if (flowItemContent instanceof NdPromFlowLoopContent)
		{
			newNode = new LoopNode ((NdPromFlowLoopContent) flowItemContent);
		}
		else if (flowItemContent instanceof NdPromFlowDecisionContent)
		{
			newNode = new DecisionNode ((NdPromFlowDecisionContent) flowItemContent);
		}
		else if (flowItemContent instanceof NdPromFlowSubprocessContent)
		{
			newNode = new SubprocessNode ((NdPromFlowSubprocessContent) flowItemContent);
		}
		else if (flowItemContent instanceof NdPromFlowEventsetContent)
		{
			newNode = new RuleflowEventset ((NdPromFlowEventsetContent) flowItemContent);
		}
		else if (flowItemContent instanceof NdPromFlowFlowItemContentPlaceholder)
		{
			newNode = new FlowItemPlaceholderNode ((NdPromFlowFlowItemContentPlaceholder) flowItemContent);
		}
		else
		{
			// Content of any type not listed above fails with a runtime exception whose message
			// NdStrings looks up under the key UnexpectedFlowItem.
			throw new RuntimeException (NdStrings.getString ("UnexpectedFlowItem"));
		}
		
		// Anything that is not a RuleflowFlowEntity is cast to FlowItemPlaceholderNode so its
		// parent can be set.
		if (newNode instanceof RuleflowFlowEntity)
		{
			((RuleflowFlowEntity) newNode).setParentFlow (this);
		}
		else
		{
			((FlowItemPlaceholderNode) newNode).setParentFlow (this);
		}
		return newNode;
	}

	public void insertNode (NdMetaphorFlowNode ndMetaphorFlowNode, int pos)
	{
		NdPromFlowGenericFlowItemContent objToInsert;
		// Only RuleflowFlowEntity and FlowItemPlaceholderNode are handled; any other
		// NdMetaphorFlowNode implementation fails the cast in the else branch.
		if (ndMetaphorFlowNode instanceof RuleflowFlowEntity)
		{
			objToInsert = ((RuleflowFlowEntity) ndMetaphorFlowNode).getContent ();
			((RuleflowFlowEntity) ndMetaphorFlowNode).setParentFlow (this);
		}
		else
		{
			objToInsert = ((FlowItemPlaceholderNode)ndMetaphorFlowNode).getPlaceholder();
			((FlowItemPlaceholderNode) ndMetaphorFlowNode).setParentFlow (this);
		}
		// pos is passed straight to the content, so its valid range is whatever that insert
		// accepts. The cached flowNodes array is not updated until getFlowNodes runs again.
		flowContent.insertFlowGenericFlowItemContentAt (objToInsert, pos);
	}

	public void removeNode (NdMetaphorFlowNode ndMetaphorFlowNode)
	{
		NdPromFlowGenericFlowItemContent objToRemove;
		if (ndMetaphorFlowNode instanceof RuleflowFlowEntity)
		{
			// The parent link is cleared before the content is removed, so the node reports no
			// parent even though it may stay in the cached flowNodes array until the next
			// getFlowNodes call.
			objToRemove = ((RuleflowFlowEntity) ndMetaphorFlowNode).getContent ();
			((RuleflowFlowEntity) ndMetaphorFlowNode).setParentFlow (null);
		}
		else
		{
			objToRemove = ((FlowItemPlaceholderNode) ndMetaphorFlowNode).getPlaceholder ();
			((FlowItemPlaceholderNode) ndMetaphorFlowNode).setParentFlow (null);
		}
		flowContent.removeFlowGenericFlowItemContent (objToRemove);
	}

	public NdPromFlowFlowContent getFlowContent ()
	{
		return flowContent;
	}

	public NdMetaphorFlowContainer getFlowContainer ()
	{
		return flowContainer;
	}
}
