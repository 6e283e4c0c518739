/*
 * Implemented by the flow info classes here to return the flow-item content they wrap.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItemContent;

public interface FlowItemSource
{
	public abstract NdPromFlowFlowItemContent getFlowItemContent ();
}
