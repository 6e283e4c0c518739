/*
 * Holds the ruleflow content for the inherited NdRuleflowInfo and hands it back through
 * getRuleflowContent.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;

public class RuleflowInfoImpl extends NdRuleflowInfo
{
	private NdPromFlowRuleflowContent ruleflowContent;

	RuleflowInfoImpl (NdPromFlowRuleflowContent ruleflowContent)
	{
		this.ruleflowContent = ruleflowContent;
	}

	public NdPromFlowRuleflowContent getRuleflowContent ()
	{
		return ruleflowContent;
	}
}
